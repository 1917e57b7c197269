/*
 * Turns IncrowdException codes into error dialogs that cannot be cancelled. getErrorDialog picks a
 * title and message for the codes it knows, and both buildErrorDialog overloads end in the same
 * String-based builder. handleLoginError shows the chosen dialog, or a generic login-failed dialog
 * when the code is not listed.
 */
package com.welvodex.incrowd.android.framework.app;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.welvodex.incrowd.android.framework.fragment.dialogs.GenericDialogFragment;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.IncrowdException;

public class ExceptionHandler
{
    /**
     * Handles an error thrown during the login process that will be presented
     * to the user.
     */
    public void handleLoginError(FragmentActivity activity, IncrowdException e)
    {
        // A null result means the code is not in getErrorDialog's switch. In that case the
        // fallback message gets the code added in parentheses: code 99 gives the
        // unknown-login-error text followed by " (99)".
        GenericDialogFragment dialog = getErrorDialog(activity, e);
        if (null == dialog) {
            String message = activity.getString(R.string.dialog_unknown_login_error) + " (" + e.getCode() + ")";
            String title = activity.getString(R.string.dialog_login_failed_title);
            dialog = buildErrorDialog(title, message);
        }

        // Shown through the activity's support fragment manager under a fixed tag.
        dialog.show(activity.getSupportFragmentManager(), "LoginFailedDialog");
    }

    /**
     * Maps an error code to a ready-built dialog, or returns null for any unlisted code so the
     * caller chooses its own fallback. The negative codes use the login-failed title; codes 20,
     * 21, 25, 27 and 10 show a message with no title.
     */
    public GenericDialogFragment getErrorDialog(Context ctx, IncrowdException e)
    {
        switch (e.getCode())
        {
            case -1:
                return buildErrorDialog(ctx, R.string.dialog_login_failed_title, R.string.dialog_maintenance_scheduled);
                
            case -2:
                return buildErrorDialog(ctx, R.string.dialog_login_failed_title, R.string.dialog_maintenance_unscheduled);
                
            case -4003:
                return buildErrorDialog(ctx, R.string.dialog_login_failed_title, R.string.dialog_credentials_invalid);
                
            case -4000:
                return buildErrorDialog(ctx, R.string.dialog_login_failed_title, R.string.dialog_unknown_client);
                
            case -4001:
                return buildErrorDialog(ctx, R.string.dialog_login_failed_title, R.string.dialog_verify_device);
                
            case -4019:
                return buildErrorDialog(ctx, R.string.dialog_login_failed_title, R.string.dialog_verify_user);
                
            case -4031:
                return buildErrorDialog(ctx, R.string.dialog_login_failed_title, R.string.dialog_user_locked_message);
                
            // These cases pass a null title, so the dialog is built with only a message string
            // already resolved from the Context.
            case 20:
                return buildErrorDialog(null, ctx.getString(R.string.dialog_session_expired));
                
            case 21:
                return buildErrorDialog(null, ctx.getString(R.string.dialog_credentials_changed));

            case 25:
                return buildErrorDialog(null, ctx.getString(R.string.auth_error_max_attempts));

            case 27:
                return buildErrorDialog(null, ctx.getString(R.string.auth_bio_login_init_failed));

            case 10:
                return buildErrorDialog(null, ctx.getString(R.string.dialog_connection_issue_undefined));

            default:
                return null;
        }
    }

    /**
     * Resolves both resource ids through the given Context and hands the strings to the String
     * overload, so every dialog built by this class gets the same non-cancelable setting.
     */
    public GenericDialogFragment buildErrorDialog(Context ctx, int title, int message)
    {
        String titleString = ctx.getString(title);
        String messageString = ctx.getString(message);

        return buildErrorDialog(titleString, messageString);
    }

    public GenericDialogFragment buildErrorDialog(String title, String message)
    {
        GenericDialogFragment dialog = GenericDialogFragment.newDialog(title, message);
        // Not cancelable, so the back button and touches outside the dialog do not dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }
}
