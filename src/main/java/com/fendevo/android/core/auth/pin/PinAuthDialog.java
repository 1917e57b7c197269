/*
 * PIN variant of PasswordAuthDialog, with numeric password-style input. The PIN is checked by
 * decrypting the current user's stored password through the PIN module. A wrong PIN counts toward
 * the inherited attempt limit.
 */
package com.fendevo.android.core.auth.pin;

import android.text.InputType;
import android.view.View;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.auth.password.PasswordAuthDialog;
import com.fendevo.android.core.dataproviders.Callback;

/**
 * PIN challenge for the current user: the PIN must decrypt the stored password.
 */
public class PinAuthDialog extends PasswordAuthDialog {

    @Override
    protected void setupFields() {
        mSecret.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mSecretRepeat.setVisibility(View.GONE);
    }

    @Override
    protected int getTitle() {
        return R.string.auth_pin_auth_title;
    }

    @Override
    protected void onConfirm(String pin) {
        final User user = LibraryApp.getCurrent().getCurrentUser();
        // Blocks further taps until the callback arrives on the main thread.
        mBusy = true;
        user.decryptAsync(PinAuthModule.get(), pin, new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                mBusy = false;
                // The callback may arrive after the dialog is gone, so the result is dropped
                // unless the fragment is still added.
                if (isAdded()) {
                    onVerified(user);
                }
            }

            @Override
            public void onError(IncrowdException exception) {
                mBusy = false;
                if (!isAdded()) {
                    return;
                }
                // decryptAsync reports every failure with code 26, so each one counts as a wrong
                // attempt.
                if (26 == exception.getCode()) {
                    onWrongSecret();
                } else {
                    onFailed(exception);
                }
            }
        });
    }
}
