/*
 * Dialog that checks an entered secret for the current user and reports to the nearest parent
 * AuthListener. The positive button's listener is attached in onStart, so wrong entries keep the
 * dialog open. onConfirm checks the secret, onVerified reports success, and onWrongSecret counts
 * failures up to MAX_ATTEMPTS. Subclasses change the fields, title and check through the protected
 * hooks, and set mBusy to ignore taps while a check runs.
 */
package com.fendevo.android.core.auth.password;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.welvodex.android.cdac.utils.FragmentUtils;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.auth.AuthListener;
import com.fendevo.android.core.auth.User;

/**
 * Asks the current user for the password. After MAX_ATTEMPTS wrong entries the parent AuthListener
 * gets code 25.
 */
public class PasswordAuthDialog extends AppCompatDialogFragment {
    public static final int MAX_ATTEMPTS = 3;

    protected EditText mSecret;
    protected EditText mSecretRepeat;
    /**
     * Set while an asynchronous check runs. The button listener ignores taps while it is true.
     */
    protected boolean mBusy = false;
    /**
     * Counts wrong entries for this dialog instance only. As a plain field it starts again at 0
     * when the fragment is recreated.
     */
    private int mAttempts = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_auth_secret, null);
        mSecret = view.findViewById(R.id.secret);
        mSecretRepeat = view.findViewById(R.id.secret_repeat);
        setupFields();

        return new AlertDialog.Builder(getActivity())
                .setTitle(getTitle())
                .setView(view)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set here instead of in the builder, so a wrong entry does not close the dialog
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (!mBusy) {
                onConfirm(mSecret.getText().toString());
            }
        });
    }

    protected void setupFields() {
        mSecret.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mSecretRepeat.setVisibility(View.GONE);
    }

    protected int getTitle() {
        return R.string.auth_password_auth_title;
    }

    protected void onConfirm(String secret) {
        final User user = LibraryApp.getCurrent().getCurrentUser();
        // Compares against the in-memory password, so a user whose password is null fails every
        // check.
        if (secret.equals(user.getPassword())) {
            onVerified(user);
        } else {
            onWrongSecret();
        }
    }

    protected void onVerified(User user) {
        getListener().onAuthSuccess(user);
        dismiss();
    }

    protected void onWrongSecret() {
        // Pre-increment: with MAX_ATTEMPTS 3, the first two wrong entries clear the field and show
        // an error, and the third reports code 25 and closes the dialog.
        if (++mAttempts >= MAX_ATTEMPTS) {
            getListener().onError(new IncrowdException(25, "Maximum number of attempts reached"));
            dismiss();
        } else {
            mSecret.setText("");
            mSecret.setError(getString(R.string.auth_secret_wrong));
        }
    }

    protected void onFailed(IncrowdException exception) {
        getListener().onError(exception);
        dismiss();
    }

    protected AuthListener getListener() {
        return FragmentUtils.getParent(this, AuthListener.class, true);
    }
}
