/*
 * Loads all link entries of a menu in one request and hands them to LinksGetProcessor with the
 * menu id; there is no paging option.
 */
package com.fendevo.android.core.api

import android.content.Intent
import com.fasterxml.jackson.core.type.TypeReference
import com.fendevo.android.core.api.responsemodels.LinkApiResponses
import com.fendevo.android.core.app.DataProcessorHolder
import com.fendevo.android.core.dataproviders.processor.LinksGetProcessor
import com.welvodex.android.cdac.service.ServiceJob

class LinksGetJob(manager: ServiceJob.ServiceJobManager, startId: Int, jobIntent: Intent) :
        JsonApiJob2<LinkApiResponses.LinksGetResponse>(manager, startId, jobIntent) {

    override fun getPath() = "menu/$menuId/link"

    override fun getTypeReference() = object : TypeReference<LinkApiResponses.LinksGetResponse>() {}

    /**
     * The processor gets the same menu id from the intent that built the path.
     */
    override fun handleResponse(response: LinkApiResponses.LinksGetResponse): Intent {
        DataProcessorHolder.getInstance().get(LinksGetProcessor::class.java).processLinks(menuId, response.links)
        return createResultIntent()
    }

    companion object {
        const val JOB_CALLBACK = "api.LinksGetJob.JOB_CALLBACK"
    }
}
