/*
 * Downloads the like flags for a menu's media stream in a single request. The whole list is passed
 * to the like-sync processor, and then the base job's result intent is returned. No method,
 * options or body are overridden here.
 */
package com.fendevo.android.core.api

import android.content.Intent
import com.fasterxml.jackson.core.type.TypeReference
import com.fendevo.android.core.api.responsemodels.MediaStreamResponses
import com.fendevo.android.core.app.DataProcessorHolder
import com.fendevo.android.core.dataproviders.processor.MediaStreamSyncLikesProcessor
import com.welvodex.android.cdac.service.ServiceJob

/**
 * Fetches the like state and count of the menu's items.
 */
class MediaStreamLikesGetJob(manager: ServiceJob.ServiceJobManager, startId: Int, jobIntent: Intent) :
        JsonApiJob2<MediaStreamResponses.LikesResponse>(manager, startId, jobIntent) {

    override fun getPath() = "menu/$menuId/mediastream/likes"

    override fun getTypeReference() = object : TypeReference<MediaStreamResponses.LikesResponse>() {}

    override fun handleResponse(response: MediaStreamResponses.LikesResponse): Intent {
        // When the likes field is absent from the JSON, the list is still non-null, because the
        // response model starts it as an empty ArrayList.
        DataProcessorHolder.getInstance().get(MediaStreamSyncLikesProcessor::class.java).processLikeSync(response.likes)
        return createResultIntent()
    }

    companion object {
        const val JOB_CALLBACK = "api.MediaStreamLikesGetJob.JOB_CALLBACK"
    }
}
