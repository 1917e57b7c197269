package com.fendevo.android.core.app.notification

import androidx.annotation.StringRes

import com.fendevo.android.core.R

/**
 * Push channels; channelName is the value of the push "channel" key and the NotificationChannel id.
 */
enum class Channel(val channelName: String, @StringRes val settingsTitle: Int) {
    DEFAULT("default", R.string.notification_channel_default),
    BADGE("badge", R.string.notification_channel_badge);
}
