/*
 * AuthModule for PIN quick login, keyed by AuthFactory.AUTH_KEY_PIN and offered in the picker. It
 * supplies the PIN login, auth and setup screens.
 */
package com.fendevo.android.core.auth.pin;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.R;
import com.fendevo.android.core.auth.AuthFactory;
import com.fendevo.android.core.auth.AuthModule;

/**
 * Quick login with a PIN: the account password is kept encrypted under the PIN.
 */
public class PinAuthModule implements AuthModule {
    /**
     * Limits for the PIN screens. PinAuthDialog counts attempts with the inherited
     * PasswordAuthDialog.MAX_ATTEMPTS, which is also 3.
     */
    public static final int MAX_ATTEMPTS = 3;
    public static final int MIN_LENGTH = 4;

    /**
     * Looks the module up by key in the app's AuthFactory, so encryption and decryption use the
     * instance registered there.
     */
    static AuthModule get() {
        return LibraryApp.getCurrent().getAuthFactory().getModule(AuthFactory.AUTH_KEY_PIN);
    }

    @Override
    public String getKey() {
        return AuthFactory.AUTH_KEY_PIN;
    }

    @Override
    public int getName() {
        return R.string.auth_pin_name;
    }

    @Override
    public int getDescription() {
        return R.string.auth_pin_description;
    }

    @Override
    public int getIcon() {
        return android.R.drawable.ic_lock_lock;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public Fragment createLoginFragment() {
        return new PinLoginFragment();
    }

    @Override
    public DialogFragment createAuthDialog() {
        return new PinAuthDialog();
    }

    @Override
    public DialogFragment createSetupDialog() {
        return new PinSetupDialog();
    }
}
