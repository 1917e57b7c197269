/*
 * AuthModule for plain password login, keyed by AuthFactory.AUTH_KEY_PASSWORD, that supplies the
 * password login fragment, auth dialog and setup dialog. isAvailable returns false, so the module
 * is left out of the picker.
 */
package com.fendevo.android.core.auth.password;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.welvodex.android.cdac.utils.FragmentUtils;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.R;
import com.fendevo.android.core.auth.AuthFactory;
import com.fendevo.android.core.auth.AuthListener;
import com.fendevo.android.core.auth.AuthModule;
import com.fendevo.android.core.auth.User;

/**
 * Login with user name and password; the default module. It is not offered in the picker, where the
 * "none" entry stands for it.
 */
public class PasswordModule implements AuthModule {

    @Override
    public String getKey() {
        return AuthFactory.AUTH_KEY_PASSWORD;
    }

    @Override
    public int getName() {
        return R.string.auth_password_name;
    }

    @Override
    public int getDescription() {
        return R.string.auth_password_description;
    }

    @Override
    public int getIcon() {
        return android.R.drawable.ic_lock_idle_lock;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public Fragment createLoginFragment() {
        return new PasswordLoginFragment();
    }

    @Override
    public DialogFragment createAuthDialog() {
        return new PasswordAuthDialog();
    }

    @Override
    public DialogFragment createSetupDialog() {
        return new SetupDialog();
    }

    /**
     * Choosing the password means no quick login module.
     */
    public static class SetupDialog extends DialogFragment {
        @Override
        public void onStart() {
            super.onStart();
            final User user = LibraryApp.getCurrent().getCurrentUser();
            // resetAuthModule must come before save, so the stored copy loses the binding as well.
            user.resetAuthModule();
            user.save();
            FragmentUtils.getParent(this, AuthListener.class, true).onAuthSuccess(user);
            dismiss();
        }
    }
}
