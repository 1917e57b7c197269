/*
 * Shared base for showing push notifications. init should run first so that each non-badge Channel
 * has an Android channel on API 26+. Subclasses set token, which getTokenEncoded and available
 * compare with the NOT_AVAILABLE sentinel. handleNotification filters a notification, builds it,
 * and on API 24+ groups it by username under a summary; tapping it fires a broadcast intent from
 * IntentBuilder.
 */
package com.fendevo.android.core.app.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.text.Html
import android.util.Base64

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.fendevo.android.core.R
import com.fendevo.android.core.app.IntentBuilder

import java.util.Random

abstract class NotificationController {

    //region Init

    open fun init(context: Context) {
        // create notification channels
        Channel.values().filter { it != Channel.BADGE }.forEach { createNotificationChannel(context, it) }
    }

    //endregion

    //region Token

    var token: String = NOT_AVAILABLE

    /**
     * NO_WRAP gives a single line without a trailing newline, e.g. "abc" encodes to "YWJj". The
     * sentinel is returned unencoded, so callers can still compare it with NOT_AVAILABLE.
     */
    open fun getTokenEncoded(): String {
        return if (token != NOT_AVAILABLE) Base64.encodeToString(token.toByteArray(), Base64.NO_WRAP) else NOT_AVAILABLE
    }

    val available: Boolean
        get() = token != NOT_AVAILABLE

    //endregion

    //region Notification

    fun handleNotification(context: Context, notification: Notification) {
        // check for a valid notification
        //      - needs title
        //      - channel not set to badge only
        if (notification.title.isNotEmpty() && notification.channel != Channel.BADGE) {
            // build and use notification compat for app build support
            val notificationManager = NotificationManagerCompat.from(context)
            // A random id keeps each notification separate instead of replacing the last one. The
            // same id is the PendingIntent request code, so each notification keeps its own intent
            // extras.
            val id = Random().nextInt()
            // build notification and send
            val notificationBuilder = notificationBuilder(context, notification, id)
            // From API 24 notifications are grouped by username. The summary is posted under
            // userId, so each new post for that user replaces the earlier summary instead of
            // adding another.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                notificationBuilder.setGroup(notification.username)
                notificationManager.notify(id, notificationBuilder.build())
                // build summary and send
                val summaryBuilder = summaryBuilder(context, notification)
                notificationManager.notify(notification.userId, summaryBuilder.build())
            } else {
                notificationManager.notify(id, notificationBuilder.build())
            }
        }
    }

    //endregion

    //region Helper

    private fun notificationBuilder(context: Context, notification: Notification, id: Int): NotificationCompat.Builder {
        // From API 24 the HTML body keeps its styled spans. Older versions flatten it to plain
        // text with toString, which drops formatting but still decodes entities such as &amp;.
        val body: CharSequence
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            body = Html.fromHtml(notification.transformBody(context), Html.FROM_HTML_MODE_COMPACT)
        } else {
            body = Html.fromHtml(notification.transformBody(context)).toString()
        }
        // The channel id is channelName, which has to match a channel created in init for the
        // notification to show on API 26+.
        val builder = NotificationCompat.Builder(context, notification.channel.channelName)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(context.resources.getColor(R.color.Color_Notification_Accent))
                .setContentTitle(notification.transformTitle(context))
                .setContentText(body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
        // set the route
        val intent = IntentBuilder.get().openNotification(notification.whitelabelId, notification.userId, notification.route)
        builder.setContentIntent(PendingIntent.getBroadcast(context, id, intent, 0))
        return builder
    }

    /**
     * The summary has no title or text of its own; the username given as summary text labels the
     * group.
     */
    private fun summaryBuilder(context: Context, notification: Notification): NotificationCompat.Builder {
        return NotificationCompat.Builder(context, notification.channel.channelName)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(context.resources.getColor(R.color.Color_Notification_Accent))
            .setStyle(NotificationCompat.InboxStyle().setSummaryText(notification.username))
            .setGroup(notification.username)
            .setGroupSummary(true)
            .setAutoCancel(true)
    }

    /**
     * Does nothing below API 26, where channels don't exist. The name users see comes from the
     * channel's settingsTitle string resource.
     */
    private fun createNotificationChannel(context: Context, channel: Channel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Get system manager and create the channel
            val manager = context.getSystemService(NotificationManager::class.java)!!
            // A channel is only created when it is absent, so an existing channel and any settings
            // the user changed on it are left as they are.
            if (manager.getNotificationChannel(channel.channelName) == null) {
                manager.createNotificationChannel(NotificationChannel(channel.channelName, context.getString(channel.settingsTitle), NotificationManager.IMPORTANCE_DEFAULT))
            }
        }
    }

    //endregion

    //region Abstract Methods

    abstract val version : Int

    //endregion

    //region Public Static

    companion object {
        /**
         * Sentinel for a token not yet received; Kotlin's != compares it by value.
         */
        const val NOT_AVAILABLE = "--NOT_AVAILABLE--"
        const val TAG = "Notifications"
    }

    //endregion
}
