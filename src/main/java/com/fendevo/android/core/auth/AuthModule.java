package com.fendevo.android.core.auth;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * A way to log in. The login fragment reports to its parent AuthLoginListener; the auth and setup
 * dialogs report to their parent AuthListener.
 */
public interface AuthModule {
    String getKey();

    @StringRes
    int getName();

    @StringRes
    int getDescription();

    @DrawableRes
    int getIcon();

    /** Whether the module can be chosen in the picker */
    boolean isAvailable();

    Fragment createLoginFragment();

    DialogFragment createAuthDialog();

    DialogFragment createSetupDialog();
}
