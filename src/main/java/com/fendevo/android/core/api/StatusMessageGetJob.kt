/*
 * Requests the status message for the whitelabel id found in LibraryApp's globals. The message is
 * returned inside the result intent instead of being stored through a processor. getSessionToken
 * returns null, so the request carries no session token.
 */
package com.fendevo.android.core.api

import android.content.Intent
import com.fasterxml.jackson.core.type.TypeReference
import com.fendevo.android.core.api.responsemodels.StatusMessageApiResponses
import com.welvodex.android.cdac.service.ServiceJob
import com.welvodex.incrowd.android.framework.app.LibraryApp

/**
 * Fetches the whitelabel's in-app status message, if any; sent without a session.
 */
class StatusMessageGetJob(manager: ServiceJob.ServiceJobManager, startId: Int, jobIntent: Intent) :
        JsonApiJob2<StatusMessageApiResponses.StatusMessageGetResponse>(manager, startId, jobIntent) {

    override fun getPath() = "whitelabel/${LibraryApp.getGlobals().WHITELABEL_STRING_ID}/statusmessage"

    override fun getSessionToken(): String? = null

    override fun getTypeReference() = object : TypeReference<StatusMessageApiResponses.StatusMessageGetResponse>() {}

    override fun handleResponse(response: StatusMessageApiResponses.StatusMessageGetResponse): Intent {
        // StatusMessage is Serializable, so putExtra stores it as a Serializable extra. When the
        // server sends no message, the extra is null.
        return createResultIntent().putExtra(EXTRA_IN_APP_STATUS, response.statusMessage)
    }

    companion object {
        const val JOB_CALLBACK = "api.StatusMessageGetJob.JOB_CALLBACK"
        const val EXTRA_IN_APP_STATUS = "incrowd.intent.extra.in_app_status"
    }
}
