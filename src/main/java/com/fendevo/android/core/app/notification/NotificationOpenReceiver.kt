/*
 * Handles a tap on a notification: it reads the whitelabel, user and route extras, then either
 * restarts the content screen or sends the user to login. Login is chosen when the session is
 * invalid, the multitasking threshold has expired, or the notification names a user other than the
 * current one. A notification without a user id (-1) opens content whenever the session passes
 * both checks.
 */
package com.fendevo.android.core.app.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.welvodex.android.cdac.utils.DLog
import com.welvodex.incrowd.android.framework.app.LibraryApp
import com.welvodex.incrowd.android.framework.app.MultitaskingTracker
import com.fendevo.android.core.app.IntentBuilder
import com.fendevo.android.core.model.Route

class NotificationOpenReceiver : BroadcastReceiver() {

    //region BroadcastReceiver

    override fun onReceive(context: Context, intent: Intent) {
        DLog.v(NotificationController.TAG, "${javaClass.simpleName}.onReceive() intent:$intent")
        DLog.v(NotificationController.TAG, "${javaClass.simpleName}.onReceive() intent.extras:${intent.extras}")
        // parse valuse from intent
        val whitelabelId = intent.getIntExtra("incrowd.intent.extra.WHITELABEL_ID", -1)
        val userId = intent.getIntExtra("incrowd.intent.extra.USER_ID", -1)
        // as? leaves route null when the extra is missing or of another type, and both target
        // intents accept a null route.
        val route = intent.getSerializableExtra("incrowd.intent.extra.ROUTE") as? Route
        // check session and last active timeout
        val validSession = LibraryApp.getCurrent().isCurrentSessionValid
        DLog.d(NotificationController.TAG, "${javaClass.simpleName}.onReceive() whitelabelId:$whitelabelId, userId:$userId, route:$route, validSession:$validSession")
        // multitaskThresholdExpired forces a login even when the session itself is still valid.
        if (!validSession || MultitaskingTracker.getInstance().multitaskThresholdExpired()) {
            // send login activity
            startLogin(context, whitelabelId, userId, route)
        } else {
            // get current user and check context.
            val currentUser = LibraryApp.getCurrent()?.currentUser
            // Example: userId -1 goes to content; userId 42 with current user 42 goes to content;
            // userId 42 with user 7, or with no current user, goes to login.
            if (userId == -1) {
                // application access flow, not user context
                restartContentActivity(context, whitelabelId, userId, route)
            } else if (currentUser != null && userId == currentUser.apiUserId) {
                // user context, jump directly to the content screen
                restartContentActivity(context, whitelabelId, userId, route)
            } else {
                // user context unmatched, force relogin
                startLogin(context, whitelabelId, userId, route)
            }
        }
    }

    //endregion

    //region Helper

    private fun startLogin(context: Context, whitelabelId: Int, userId: Int, route: Route?) {
        val intent = IntentBuilder.get().openLogin(whitelabelId, userId, route)
        // CLEAR_TASK together with NEW_TASK discards the existing task, so Back can't return to
        // screens from before the login.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        context.startActivity(intent)
    }

    private fun restartContentActivity(context: Context, whitelabelId: Int, userId: Int, route: Route?) {
        val intent = IntentBuilder.get().openContentActivity(whitelabelId, userId, route)
        // NEW_TASK is needed because this starts from a receiver's context. CLEAR_TOP with
        // SINGLE_TOP hands the intent to a running content activity instead of stacking a new one.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    //endregion
}
