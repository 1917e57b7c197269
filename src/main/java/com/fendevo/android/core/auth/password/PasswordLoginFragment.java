/*
 * Login form for user name and password, driven by an AuthLoginHandler that is started in onStart
 * and stopped in onStop. login checks the fields, takes the stored User for that name or a new
 * one, sets the typed password and passes the user to the handler. The handler calls back through
 * onSuccess, onError and setIsBusy. The first two forward results to the nearest parent
 * AuthLoginListener.
 */
package com.fendevo.android.core.auth.password;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.welvodex.android.cdac.utils.FragmentUtils;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.auth.AuthLoginHandler;
import com.fendevo.android.core.auth.AuthLoginListener;
import com.fendevo.android.core.auth.User;

/**
 * User name and password form. The last user (argument EXTRA_USER) fills in the user name.
 */
public class PasswordLoginFragment extends Fragment implements AuthLoginHandler.AuthLoginScreen {
    private final AuthLoginHandler mLoginHandler = new AuthLoginHandler();
    private EditText mUserName;
    private EditText mPassword;
    private View mLoginButton;
    private View mSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_module_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUserName = view.findViewById(R.id.login_username);
        mPassword = view.findViewById(R.id.login_password);
        mLoginButton = view.findViewById(R.id.login_button);
        mSpinner = view.findViewById(R.id.spinner);

        // The name is prefilled only on first creation, so it does not overwrite restored field
        // state after a recreation.
        final User lastUser = (null != getArguments()) ? (User) getArguments().getSerializable("EXTRA_USER") : null;
        if (null != lastUser && null == savedInstanceState) {
            mUserName.setText(lastUser.getUserName());
        }
        mLoginButton.setOnClickListener(v -> login());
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

    /**
     * An empty field is refused before any request is made.
     */
    protected void login() {
        // The user name is trimmed, but the password is taken as typed, so leading or trailing
        // spaces count as part of it.
        final String userName = mUserName.getText().toString().trim();
        final String password = mPassword.getText().toString();
        if (userName.isEmpty()) {
            mUserName.setError(getString(R.string.auth_field_empty));
            return;
        }
        if (password.isEmpty()) {
            mPassword.setError(getString(R.string.auth_field_empty));
            return;
        }

        // Reusing the stored user keeps its ids and module binding. The password is set in memory
        // only, because the field is transient.
        User user = LibraryApp.getCurrent().getUserStorage().getUser(userName);
        if (null == user) {
            user = new User(userName);
        }
        user.setPassword(password);
        mLoginHandler.login(user);
    }

    @Override
    public void onSuccess(User user) {
        // The password field is cleared once login succeeds, so it does not remain on screen.
        mPassword.setText("");
        getListener().onAuthSuccess(user);
    }

    @Override
    public void onError(IncrowdException exception) {
        getListener().onError(exception);
    }

    @Override
    public void setIsBusy(boolean isBusy) {
        // Disables the button while a request runs. The spinner uses INVISIBLE rather than GONE,
        // so the layout keeps its space.
        mLoginButton.setEnabled(!isBusy);
        mSpinner.setVisibility(isBusy ? View.VISIBLE : View.INVISIBLE);
    }

    private AuthLoginListener getListener() {
        return FragmentUtils.getParent(this, AuthLoginListener.class, true);
    }
}
