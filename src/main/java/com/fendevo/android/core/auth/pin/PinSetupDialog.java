/*
 * Dialog that takes a numeric PIN twice, checks its format and that both entries match, then
 * encrypts the current user's secret with PinAuthModule. On success the user is saved and
 * onVerified runs. On failure the PIN module is reset, the user saved and onFailed called. mBusy
 * is set for the time of the asynchronous encrypt.
 */
package com.fendevo.android.core.auth.pin;

import android.text.InputType;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.auth.password.PasswordAuthDialog;
import com.fendevo.android.core.dataproviders.Callback;

/**
 * Sets up the PIN, entered twice, and binds the current user to the PIN module.
 */
public class PinSetupDialog extends PasswordAuthDialog {

    @Override
    protected void setupFields() {
        // Number-password input gives a digit keyboard and masks what is typed, in both fields.
        mSecret.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mSecretRepeat.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    @Override
    protected int getTitle() {
        return R.string.auth_pin_setup_title;
    }

    @Override
    protected void onConfirm(String pin) {
        // matches needs the whole string to be digits, at least MIN_LENGTH of them: with a minimum
        // of 4, "1234" passes, while "123" and "12a4" both get the too-short error.
        if (!pin.matches("[0-9]{" + PinAuthModule.MIN_LENGTH + ",}")) {
            mSecret.setError(getString(R.string.auth_pin_too_short, PinAuthModule.MIN_LENGTH));
            return;
        }
        // The repeat is compared only once the first entry is valid.
        if (!pin.equals(mSecretRepeat.getText().toString())) {
            mSecretRepeat.setError(getString(R.string.auth_pin_mismatch));
            return;
        }

        // The PIN is bound to the app's current user, not to a user passed to the dialog.
        final User user = LibraryApp.getCurrent().getCurrentUser();
        mBusy = true;
        user.encryptAsync(PinAuthModule.get(), pin, new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                mBusy = false;
                // Saving runs even if the dialog is gone; only the UI step waits for isAdded.
                user.save();
                if (isAdded()) {
                    onVerified(user);
                }
            }

            @Override
            public void onError(IncrowdException exception) {
                mBusy = false;
                // Don't try again
                user.resetAuthModule();
                user.save();
                if (isAdded()) {
                    onFailed(exception);
                }
            }
        });
    }
}
