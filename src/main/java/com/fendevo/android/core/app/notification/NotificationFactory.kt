/*
 * Builds a NotificationImpl from the fields of a push message and picks its Channel by name.
 */
package com.fendevo.android.core.app.notification

import com.fendevo.android.core.model.Route

class NotificationFactory {

    /**
     * An unknown or empty channel name gives the DEFAULT channel.
     */
    fun create(title: String, body: String, route: Route?, username: String, alias: String, userId: Int, whitelabelId: Int, channel: String): Notification {
        // Matching ignores case, so "BADGE" and "badge" both give Channel.BADGE. Any other value,
        // including an empty one, gives DEFAULT.
        val notification = NotificationImpl(Channel.values().firstOrNull { it.channelName.equals(channel, true) } ?: Channel.DEFAULT)
        notification.title = title
        notification.body = body
        notification.route = route
        notification.username = username
        notification.alias = alias
        notification.userId = userId
        notification.whitelabelId = whitelabelId
        return notification
    }
}
