/*
 * Fetches one link entry of a menu and stores its details through LinkDetailGetProcessor, keyed by
 * the menu and item ids from the intent.
 */
package com.fendevo.android.core.api

import android.content.Intent
import com.fasterxml.jackson.core.type.TypeReference
import com.fendevo.android.core.api.responsemodels.LinkApiResponses
import com.fendevo.android.core.app.DataProcessorHolder
import com.fendevo.android.core.dataproviders.processor.LinkDetailGetProcessor
import com.welvodex.android.cdac.service.ServiceJob

class LinkGetJob(manager: ServiceJob.ServiceJobManager, startId: Int, jobIntent: Intent) :
        JsonApiJob2<LinkApiResponses.LinkGetResponse>(manager, startId, jobIntent) {

    override fun getPath() = "menu/$menuId/link/$itemId"

    override fun getTypeReference() = object : TypeReference<LinkApiResponses.LinkGetResponse>() {}

    /**
     * The ids come from the intent, not the response, so details are filed under what was
     * requested; a missing id extra means -1.
     */
    override fun handleResponse(response: LinkApiResponses.LinkGetResponse): Intent {
        DataProcessorHolder.getInstance().get(LinkDetailGetProcessor::class.java).processLinkDetails(menuId, itemId, response.link)
        return createResultIntent()
    }

    companion object {
        const val JOB_CALLBACK = "api.LinkGetJob.JOB_CALLBACK"
    }
}
