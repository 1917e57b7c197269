/*
 * POSTs a JSON object to the user notification endpoint. The object holds the encoded push token,
 * the current user's notification switch and the notification controller's version. The response
 * is parsed as a generic JsonNode and otherwise ignored; only the result intent comes back.
 */
package com.fendevo.android.core.api

import android.content.Intent
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.JsonNode
import com.welvodex.android.cdac.http.HttpRequest
import com.welvodex.android.cdac.service.ServiceJob
import com.welvodex.incrowd.android.framework.app.LibraryApp
import com.welvodex.incrowd.android.framework.utils.JsonParseUtils

/**
 * Sends the push token and the current user's notification switch.
 */
class NotificationSettingsPostJob(manager: ServiceJob.ServiceJobManager, startId: Int, jobIntent: Intent) :
        JsonApiJob2<JsonNode>(manager, startId, jobIntent) {

    override fun getPath() = "user/notifications"

    override fun getMethod() = HttpRequest.HttpMethod.POST

    override fun getBody(): ByteArray {
        val app = LibraryApp.getCurrent()
        // With no current user, "enabled" is sent as false, so the body always carries all three
        // keys.
        return JsonParseUtils.getSharedObjectMapper().writeValueAsBytes(mapOf(
                "token" to app.notificationController.getTokenEncoded(),
                "enabled" to (app.currentUser?.notificationsEnabled ?: false),
                "version" to app.notificationController.version))
    }

    override fun getTypeReference() = object : TypeReference<JsonNode>() {}

    override fun handleResponse(response: JsonNode): Intent = createResultIntent()

    companion object {
        const val JOB_CALLBACK = "api.NotificationSettingsPostJob.JOB_CALLBACK"
    }
}
