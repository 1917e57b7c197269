/*
 * Produces the Intents for moving between screens. Login, content and notification intents all get
 * the same three target extras (whitelabel id, user id, route) from putTarget, so receivers read
 * them under the same keys. Video attachments and external intents are started right away instead
 * of returned. The shared instance comes from the current LibraryApp through get(). Login targets
 * its activity class, content is resolved by action, category and package, and notification names
 * its receiver class.
 */
package com.fendevo.android.core.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.app.notification.NotificationOpenReceiver;
import com.fendevo.android.core.model.Attachment;
import com.fendevo.android.core.model.Route;
import com.fendevo.android.core.ui.activities.LoginActivity;

/**
 * Builds the intents that move between the app's screens.
 */
public class IntentBuilder {
    public static final String EXTRA_ATTACHMENT = "incrowd.intent.extra.ATTACHMENT";

    public static IntentBuilder get() {
        return LibraryApp.getCurrent().getIntentBuilder();
    }

    /**
     * Starts LoginActivity as the root of a fresh task: NEW_TASK together with CLEAR_TASK drops
     * any activities that were open before.
     */
    public Intent openLogin(int whitelabelId, int userId, Route route) {
        Intent intent = new Intent(LibraryApp.ACTION_LOGIN)
                .setClass(LibraryApp.getCurrent(), LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return putTarget(intent, whitelabelId, userId, route);
    }

    /**
     * Still resolved by action, but limited to this app's package and the APP_ID category, so only
     * a matching activity of this app can receive it.
     */
    public Intent openContentActivity(int whitelabelId, int userId, Route route) {
        Intent intent = new Intent(LibraryApp.ACTION_VIEW_CONTENT)
                .addCategory(LibraryApp.getGlobals().APP_ID)
                .setPackage(LibraryApp.getCurrent().getPackageName());
        return putTarget(intent, whitelabelId, userId, route);
    }

    public Intent openNotification(int whitelabelId, int userId, Route route) {
        // Explicit, because implicit broadcasts no longer reach receivers declared in the manifest.
        Intent intent = new Intent(LibraryApp.ACTION_NOTIFICATION)
                .setClass(LibraryApp.getCurrent(), NotificationOpenReceiver.class);
        return putTarget(intent, whitelabelId, userId, route);
    }

    public void openVideoAttachment(Context context, Attachment attachment) {
        Intent intent = new Intent(LibraryApp.ACTION_OPEN_VIDEO)
                .addCategory(LibraryApp.getGlobals().APP_ID)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_ATTACHMENT, attachment);
        // Starting an activity from a context that is not an Activity needs NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * When no installed app handles the intent, failMsg is shown as a long toast and nothing is
     * thrown.
     */
    public void tryOpenExternal(Context context, Intent intent, String failMsg) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, failMsg, Toast.LENGTH_LONG).show();
        }
    }

    private Intent putTarget(Intent intent, int whitelabelId, int userId, Route route) {
        return intent.putExtra("incrowd.intent.extra.WHITELABEL_ID", whitelabelId)
                .putExtra("incrowd.intent.extra.USER_ID", userId)
                .putExtra("incrowd.intent.extra.ROUTE", route);
    }
}
