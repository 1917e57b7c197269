/*
 * Firebase messaging entry point. A new token is stored on the app's notification controller, and
 * when a session is valid the notification settings are sent to the API. An incoming message is
 * logged field by field, turned into a notification from its data map only, and handed to the
 * controller's handleNotification, which decides whether anything is shown.
 */
package com.fendevo.android.core.app.notification

import com.welvodex.android.cdac.utils.DLog
import com.welvodex.incrowd.android.framework.app.LibraryApp
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.fendevo.android.core.model.Route

import java.util.Date

class FirebaseNotificationService : FirebaseMessagingService() {

    //region FirebaseMessagingService

    override fun onNewToken(token: String) {
        // The token reported here replaces any token stored earlier, including the one fetched in
        // the controller's init.
        DLog.i(NotificationController.TAG, "${javaClass.simpleName}.onNewToken() token:$token")
        // save new token
        LibraryApp.getCurrent().notificationController.token = token
        // check and apply push change
        if (LibraryApp.getCurrent().isCurrentSessionValid) {
            // process current push enabled ,allowed change ...
            APIServiceHelper.sendNotificationSettings(this)
        }
    }

    /**
     * A message whose data lacks "title" is still passed on with an empty title, and
     * handleNotification then drops it. It also drops notifications whose channel is BADGE.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val prefix = "${javaClass.simpleName}.onMessageReceived() remoteMessage"
        DLog.v(NotificationController.TAG, "$prefix:$remoteMessage")
        DLog.v(NotificationController.TAG, "$prefix.messageId:${remoteMessage.messageId}")
        DLog.v(NotificationController.TAG, "$prefix.messageType:${remoteMessage.messageType}")
        DLog.v(NotificationController.TAG, "$prefix.from:${remoteMessage.from}")
        DLog.v(NotificationController.TAG, "$prefix.to:${remoteMessage.to}")
        // sentTime is in epoch milliseconds, so wrapping it in Date prints a readable timestamp.
        DLog.v(NotificationController.TAG, "$prefix.sendTime:${Date(remoteMessage.sentTime)}")
        DLog.v(NotificationController.TAG, "$prefix.ttl:${remoteMessage.ttl}")
        DLog.v(NotificationController.TAG, "$prefix.collapseKey:${remoteMessage.collapseKey}")
        DLog.v(NotificationController.TAG, "$prefix.priority:${remoteMessage.priority}")
        DLog.v(NotificationController.TAG, "$prefix.originalPriority:${remoteMessage.originalPriority}")
        DLog.v(NotificationController.TAG, "$prefix.data:${remoteMessage.data}")
        // The notification payload's title and body are only logged; the displayed text comes from
        // the data map below.
        DLog.v(NotificationController.TAG, "$prefix.notification.body:${remoteMessage.notification?.body}")
        // Below, each missing data entry falls back to an empty string. A user_id or whitelabel_id
        // that is absent or not an integer becomes -1, for example user_id "abc" gives -1.
        DLog.v(NotificationController.TAG, "$prefix.notification.title:${remoteMessage.notification?.title}")

        // create notification object from data and publish in approopriate channel.
        val notification = NotificationFactory().create(
            title = remoteMessage.data["title"] ?: "",
            body = remoteMessage.data["body"] ?: "",
            route = Route.createRoute(remoteMessage.data["route"] ?: ""),
            username = remoteMessage.data["username"] ?: "",
            alias = remoteMessage.data["alias"] ?: "",
            userId = remoteMessage.data["user_id"]?.toIntOrNull() ?: -1,
            whitelabelId = remoteMessage.data["whitelabel_id"]?.toIntOrNull() ?: -1,
            channel = remoteMessage.data["channel"] ?: ""
        )

        // handle the notification
        LibraryApp.getCurrent().notificationController.handleNotification(this, notification)
    }

    //endregion
}
