/*
 * Sends a DELETE to the session endpoint. The token comes from the job intent instead of the base
 * job's default. handleResponse then runs the logout processor and returns the result intent.
 */
package com.fendevo.android.core.api

import android.content.Intent
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.JsonNode
import com.fendevo.android.core.app.DataProcessorHolder
import com.fendevo.android.core.dataproviders.processor.SessionLogoutProcessor
import com.welvodex.android.cdac.http.HttpRequest
import com.welvodex.android.cdac.service.ServiceJob

/**
 * Ends the session whose token the helper put in the intent.
 */
class SessionDeleteJob(manager: ServiceJob.ServiceJobManager, startId: Int, jobIntent: Intent) :
        JsonApiJob2<JsonNode>(manager, startId, jobIntent) {

    override fun getPath() = "session"

    override fun getMethod() = HttpRequest.HttpMethod.DELETE

    /**
     * Overriding the token lets this job end the session named in the intent rather than the
     * current one. It returns null when the extra is missing.
     */
    override fun getSessionToken(): String? = jobIntent.getStringExtra(EXTRA_SESSION_TOKEN)

    override fun getTypeReference() = object : TypeReference<JsonNode>() {}

    override fun handleResponse(response: JsonNode): Intent {
        // Logout processing finishes before the result intent is built and returned.
        DataProcessorHolder.getInstance().get(SessionLogoutProcessor::class.java).processLogout()
        return createResultIntent()
    }

    companion object {
        const val JOB_CALLBACK = "api.SessionDeleteJob.JOB_CALLBACK"
        const val EXTRA_SESSION_TOKEN = "incrowd.api.extra.SESSION_TOKEN"
    }
}
