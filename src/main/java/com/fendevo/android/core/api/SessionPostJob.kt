package com.fendevo.android.core.api

import android.content.Intent
import android.util.Base64
import com.fasterxml.jackson.core.type.TypeReference
import com.fendevo.android.core.api.responsemodels.SessionResponses
import com.fendevo.android.core.app.DataProcessorHolder
import com.fendevo.android.core.dataproviders.processor.SessionLoginProcessor
import com.welvodex.android.cdac.http.HttpRequest
import com.welvodex.android.cdac.service.ServiceJob

/**
 * Logs in with the typed user name and password. The processor sets the session on LibraryApp
 * before the callback goes out.
 */
class SessionPostJob(manager: ServiceJob.ServiceJobManager, startId: Int, jobIntent: Intent) :
        JsonApiJob2<SessionResponses.SessionPostResponse>(manager, startId, jobIntent) {

    // The password is taken out of the intent, so the result broadcast does not carry it.
    private val credentials = "${jobIntent.getStringExtra(EXTRA_USER_NAME)}:${jobIntent.getStringExtra(EXTRA_PASSWORD)}"
            .also { jobIntent.removeExtra(EXTRA_PASSWORD) }

    override fun getPath() = "session"

    override fun getMethod() = HttpRequest.HttpMethod.POST

    override fun getSessionToken(): String? = null

    override fun getAuthorization() = "Basic " + Base64.encodeToString(credentials.toByteArray(), Base64.NO_WRAP)

    override fun getTypeReference() = object : TypeReference<SessionResponses.SessionPostResponse>() {}

    override fun handleResponse(response: SessionResponses.SessionPostResponse): Intent {
        DataProcessorHolder.getInstance().get(SessionLoginProcessor::class.java).processLogin(response.session)
        return createResultIntent()
    }

    companion object {
        const val JOB_CALLBACK = "api.SessionPostJob.JOB_CALLBACK"
        const val EXTRA_USER_NAME = "incrowd.api.extra.USER_NAME"
        const val EXTRA_PASSWORD = "incrowd.api.extra.PASSWORD"
    }
}
