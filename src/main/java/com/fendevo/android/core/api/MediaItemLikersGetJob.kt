/*
 * Fetches the likers of one media stream item and stores them through MediaItemLikersProcessor.
 */
package com.fendevo.android.core.api

import android.content.Intent
import com.fasterxml.jackson.core.type.TypeReference
import com.fendevo.android.core.api.responsemodels.MediaStreamResponses
import com.fendevo.android.core.app.DataProcessorHolder
import com.fendevo.android.core.dataproviders.processor.MediaItemLikersProcessor
import com.welvodex.android.cdac.service.ServiceJob

class MediaItemLikersGetJob(manager: ServiceJob.ServiceJobManager, startId: Int, jobIntent: Intent) :
        JsonApiJob2<MediaStreamResponses.LikersResponse>(manager, startId, jobIntent) {

    override fun getPath() = "menu/$menuId/mediastream/$itemId/likers"

    override fun getTypeReference() = object : TypeReference<MediaStreamResponses.LikersResponse>() {}

    /**
     * Only the item id reaches the processor; the menu id serves just to build the path, so likers
     * are keyed by item alone.
     */
    override fun handleResponse(response: MediaStreamResponses.LikersResponse): Intent {
        DataProcessorHolder.getInstance().get(MediaItemLikersProcessor::class.java).processLikersForItem(itemId, response.likers)
        return createResultIntent()
    }

    companion object {
        const val JOB_CALLBACK = "api.MediaItemLikersGetJob.JOB_CALLBACK"
    }
}
