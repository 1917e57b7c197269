/*
 * Requests the resolved target of one menu link and returns it to the caller inside the result
 * intent instead of storing it.
 */
package com.fendevo.android.core.api

import android.content.Intent
import com.fasterxml.jackson.core.type.TypeReference
import com.fendevo.android.core.api.responsemodels.LinkApiResponses
import com.welvodex.android.cdac.service.ServiceJob

/**
 * Asks the server for the target of a resolvable link; no processor is involved.
 */
class LinkResolveUrlJob(manager: ServiceJob.ServiceJobManager, startId: Int, jobIntent: Intent) :
        JsonApiJob2<LinkApiResponses.LinkResolveResponse>(manager, startId, jobIntent) {

    override fun getPath() = "menu/$menuId/link/$itemId/resolve"

    override fun getTypeReference() = object : TypeReference<LinkApiResponses.LinkResolveResponse>() {}

    override fun handleResponse(response: LinkApiResponses.LinkResolveResponse): Intent {
        // Receivers read the URL from EXTRA_RESOLVED_LINK on the success intent; nothing else
        // keeps it.
        return createResultIntent().putExtra(EXTRA_RESOLVED_LINK, response.url)
    }

    companion object {
        /**
         * The action string differs in form from the other jobs' callbacks, so filters must use
         * this constant rather than a built name.
         */
        const val JOB_CALLBACK = "api.LinkResolveUrlJob.LINK_RESOLVE_URL_JOB_CALLBACK"
        const val EXTRA_RESOLVED_LINK = "EXTRA_RESOLVED_LINK"
    }
}
