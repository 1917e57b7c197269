/*
 * Firebase-backed notification controller. init creates the channels through the base class, then
 * fetches the instance-id token asynchronously and stores it in token. Until that call succeeds,
 * or if it never does, the token stays NOT_AVAILABLE.
 */
package com.fendevo.android.core.app.notification

import android.content.Context

import com.welvodex.android.cdac.utils.DLog
import com.google.firebase.iid.FirebaseInstanceId

class FirebaseNotificationController : NotificationController() {

    //region NotificationController

    override val version: Int = 2

    override fun init(context: Context) {
        super.init(context)

        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener { instanceIdResult ->
                DLog.d(NotificationController.TAG, "${this.javaClass.simpleName} instanceId token->${instanceIdResult.token}")
                token = instanceIdResult.token
            }
    }

    //endregion
}
