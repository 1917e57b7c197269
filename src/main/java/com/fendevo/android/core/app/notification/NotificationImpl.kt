/*
 * Mutable Notification whose defaults are empty strings, a null route, -1 ids and the DEFAULT
 * channel.
 */
package com.fendevo.android.core.app.notification

import com.fendevo.android.core.model.Route

internal open class NotificationImpl(override var channel: Channel = Channel.DEFAULT) : Notification {
    override var title: String = ""
    override var body: String = ""
    override var route: Route? = null
    override var username: String = ""
    override var alias: String = ""
    override var userId: Int = -1
    override var whitelabelId: Int = -1
}
