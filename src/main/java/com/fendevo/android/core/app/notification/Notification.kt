package com.fendevo.android.core.app.notification

import android.content.Context

import com.fendevo.android.core.model.Route

interface Notification {

    /** User defined group channel for the notification. */
    val channel: Channel

    /** The title of the notification when displayed. */
    val title: String

    /** The body of the notification when displayed. */
    val body: String

    /** The route to open when the user interacts with the notification. */
    val route: Route?

    /** The username of the user to group under for the notification. */
    val username: String

    /** The alias of the user to group under for the notification. */
    val alias: String

    /**
     * -1 means no user context; the open receiver then skips the current-user match.
     */
    val userId: Int

    val whitelabelId: Int

    /**
     * Hooks for the displayed text; by default title and body are shown unchanged, and the context
     * allows resource lookups.
     */
    fun transformTitle(context: Context) = title

    fun transformBody(context: Context) = body
}
