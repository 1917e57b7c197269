/*
 * Logs in the user passed in the arguments with a PIN: the PIN decrypts the user's stored secret
 * through PinAuthModule, and AuthLoginHandler then logs that user in, reporting back through this
 * screen's onSuccess, onError and setIsBusy. mBusy keeps a second decrypt from starting while one
 * runs. Every failure, from decryption or from the login, goes through handleError. handleError
 * counts wrong PINs and, at the limit or when the stored password fails, resets the PIN module and
 * hands control back to the parent AuthLoginListener. The handler is started in onStart and
 * stopped in onStop.
 */
package com.fendevo.android.core.auth.pin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welvodex.android.cdac.utils.FragmentUtils;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.auth.AuthLoginHandler;
import com.fendevo.android.core.auth.AuthLoginListener;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.dataproviders.Callback;

/**
 * PIN login for the user in argument EXTRA_USER: the PIN restores the password, which then logs in.
 */
public class PinLoginFragment extends Fragment implements AuthLoginHandler.AuthLoginScreen {
    /**
     * One handler per fragment, tied to the start/stop pair below; this fragment is the screen it
     * calls back.
     */
    private final AuthLoginHandler mLoginHandler = new AuthLoginHandler();
    /**
     * Set once in onCreate from the arguments; the cast fails if "EXTRA_USER" holds another type.
     */
    private User mUser;
    private EditText mPin;
    private View mLoginButton;
    private View mBackButton;
    private View mSpinner;
    /**
     * True from the start of a decrypt until its callback, and while the handler reports busy;
     * login ignores taps meanwhile.
     */
    private boolean mBusy = false;
    /**
     * Wrong-PIN count, kept only on this fragment instance and never written to the arguments or
     * the user.
     */
    private int mAttempts = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment was created without an arguments bundle.
        mUser = (User) requireArguments().getSerializable("EXTRA_USER");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_module_pin, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPin = view.findViewById(R.id.login_pin);
        mLoginButton = view.findViewById(R.id.login_button);
        mBackButton = view.findViewById(R.id.back);
        mSpinner = view.findViewById(R.id.spinner);
        ((TextView) view.findViewById(R.id.message)).setText(mUser.getUserName());

        mLoginButton.setOnClickListener(v -> login());
        mBackButton.setOnClickListener(v -> getListener().cancelModule());
        // Sets the idle state (login enabled, back shown, spinner hidden); it needs the view
        // fields above to be assigned first.
        setIsBusy(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        mLoginHandler.start(getContext(), this);
    }

    @Override
    public void onStop() {
        mLoginHandler.stop(getContext());
        super.onStop();
    }

    protected void login() {
        // The empty check comes before the busy check, so an empty field gets its error even
        // during a request.
        final String pin = mPin.getText().toString();
        if (pin.isEmpty()) {
            mPin.setError(getString(R.string.auth_field_empty));
            return;
        }
        if (!mBusy) {
            setIsBusy(true);
            // The answer arrives in mDecryptCallback, not here.
            mUser.decryptAsync(PinAuthModule.get(), pin, mDecryptCallback);
        }
    }

    /**
     * Both branches check isAdded, because the answer may come after the fragment left its
     * activity, when getString and the listener lookup would fail.
     */
    private final Callback<Void> mDecryptCallback = new Callback<Void>() {
        @Override
        public void onSuccess(Void result) {
            if (isAdded()) {
                setIsBusy(false);
                // A successful decrypt leaves the password on mUser, which the handler then uses;
                // its result returns through onSuccess or onError below.
                mLoginHandler.login(mUser);
            }
        }

        @Override
        public void onError(IncrowdException exception) {
            if (isAdded()) {
                setIsBusy(false);
                handleError(exception);
            }
        }
    };

    /**
     * A wrong PIN is counted. At the maximum, and when the stored password no longer works, the
     * module is reset and offered again, and the password login comes back.
     */
    private void handleError(IncrowdException exception) {
        switch (exception.getCode()) {
            case 26:
                // Pre-increment counts this failure first: with a limit of 3, wrong PINs one and
                // two give 1 and 2 and just clear the field, and the third gives 3, which is not
                // below 3, so control falls into the reset branch.
                if (++mAttempts < PinAuthModule.MAX_ATTEMPTS) {
                    mPin.setText("");
                    mPin.setError(getString(R.string.auth_secret_wrong));
                    break;
                }
                // The wrong-PIN exception is kept as the cause of the new code-25 error that the
                // listener receives.
                exception = new IncrowdException(25, "Maximum number of attempts reached", exception);
                // fall through
            case 21:
                // Reset, re-offer and save happen before the listener hears of the error, and
                // cancelModule comes last, after the error is reported.
                mUser.resetAuthModule();
                mUser.setOfferAuthModules(true);
                mUser.save();
                getListener().onError(exception);
                getListener().cancelModule();
                break;
            default:
                // Other codes leave the counter and the module untouched.
                getListener().onError(exception);
                break;
        }
    }

    /**
     * Login failures reuse handleError, so a code-26 error here would also count as a wrong PIN.
     */
    @Override
    public void onError(IncrowdException exception) {
        // Invalid credentials: the stored password is out of date
        handleError(-4003 == exception.getCode() ? new IncrowdException(21, exception) : exception);
    }

    @Override
    public void onSuccess(User user) {
        getListener().onAuthSuccess(user);
    }

    /**
     * The back button is hidden while busy so the module cannot be cancelled mid-request;
     * INVISIBLE keeps its layout space.
     */
    @Override
    public void setIsBusy(boolean isBusy) {
        mBusy = isBusy;
        mLoginButton.setEnabled(!isBusy);
        mBackButton.setVisibility(isBusy ? View.INVISIBLE : View.VISIBLE);
        mSpinner.setVisibility(isBusy ? View.VISIBLE : View.INVISIBLE);
    }

    private AuthLoginListener getListener() {
        // The parent listener is looked up on each call rather than cached.
        return FragmentUtils.getParent(this, AuthLoginListener.class, true);
    }
}
