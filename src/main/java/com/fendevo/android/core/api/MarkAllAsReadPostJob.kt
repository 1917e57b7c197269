/*
 * Posts a mark-all-as-read request for the current session's whitelabel, then tells
 * MarkAllAsReadProcessor to update local state. No body is sent, so the POST carries no
 * Content-Type.
 */
package com.fendevo.android.core.api

import android.content.Intent
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.JsonNode
import com.fendevo.android.core.app.DataProcessorHolder
import com.fendevo.android.core.dataproviders.processor.MarkAllAsReadProcessor
import com.welvodex.android.cdac.http.HttpRequest
import com.welvodex.android.cdac.service.ServiceJob
import com.welvodex.incrowd.android.framework.app.LibraryApp

class MarkAllAsReadPostJob(manager: ServiceJob.ServiceJobManager, startId: Int, jobIntent: Intent) :
        JsonApiJob2<JsonNode>(manager, startId, jobIntent) {

    override fun getPath() = "whitelabel/${LibraryApp.getCurrent().currentSession.whitelabelId}/markallasread"

    override fun getMethod() = HttpRequest.HttpMethod.POST

    /**
     * The answer must be JSON even though handleResponse ignores it; a body that does not parse
     * turns the job into an error with code 10.
     */
    override fun getTypeReference() = object : TypeReference<JsonNode>() {}

    /**
     * Local state changes only after the server accepted the request and its answer parsed.
     */
    override fun handleResponse(response: JsonNode): Intent {
        DataProcessorHolder.getInstance().get(MarkAllAsReadProcessor::class.java).processMarkAllAsRead()
        return createResultIntent()
    }

    companion object {
        const val JOB_CALLBACK = "api.MarkAllAsReadPostJob.JOB_CALLBACK"
    }
}
