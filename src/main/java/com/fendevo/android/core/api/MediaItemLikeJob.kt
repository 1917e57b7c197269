/*
 * Sets or clears the like on one media stream item and stores the item the server returns through
 * MediaItemLikeProcessor. Both directions use the same path; only the HTTP method differs.
 */
package com.fendevo.android.core.api

import android.content.Intent
import com.fasterxml.jackson.core.type.TypeReference
import com.fendevo.android.core.api.responsemodels.MediaStreamResponses
import com.fendevo.android.core.app.DataProcessorHolder
import com.fendevo.android.core.dataproviders.processor.MediaItemLikeProcessor
import com.welvodex.android.cdac.http.HttpRequest
import com.welvodex.android.cdac.service.ServiceJob

/**
 * Likes (POST) or unlikes (DELETE) one media item.
 */
class MediaItemLikeJob(manager: ServiceJob.ServiceJobManager, startId: Int, jobIntent: Intent) :
        JsonApiJob2<MediaStreamResponses.MediaItemResponse>(manager, startId, jobIntent) {

    override fun getPath() = "menu/$menuId/mediastream/$itemId/like"

    /**
     * EXTRA_LIKE defaults to true, so an intent without it likes the item; false sends DELETE to
     * unlike.
     */
    override fun getMethod() = if (jobIntent.getBooleanExtra(EXTRA_LIKE, true)) HttpRequest.HttpMethod.POST else HttpRequest.HttpMethod.DELETE

    override fun getTypeReference() = object : TypeReference<MediaStreamResponses.MediaItemResponse>() {}

    /**
     * The processor gets the item as the server returned it, not a locally changed copy.
     */
    override fun handleResponse(response: MediaStreamResponses.MediaItemResponse): Intent {
        DataProcessorHolder.getInstance().get(MediaItemLikeProcessor::class.java).processMediaItemLiked(response.item)
        return createResultIntent()
    }

    companion object {
        const val JOB_CALLBACK = "api.MediaItemLikeJob.JOB_CALLBACK"
        const val EXTRA_LIKE = "incrowd.api.extra.LIKE"
    }
}
