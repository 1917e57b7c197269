/*
 * Asks the menu's media stream endpoint for items that match one hashtag. The parsed items go to
 * the filtered-items processor together with that same hashtag, and then the base job's result
 * intent is returned. The hashtag is read once from the job intent and used in both the query
 * string and the processor call, so the two always agree.
 */
package com.fendevo.android.core.api

import android.content.Intent
import android.net.Uri
import com.fasterxml.jackson.core.type.TypeReference
import com.fendevo.android.core.api.responsemodels.MediaStreamResponses
import com.fendevo.android.core.app.DataProcessorHolder
import com.fendevo.android.core.dataproviders.processor.MediaStreamFilteredGetProcessor
import com.welvodex.android.cdac.service.ServiceJob

/**
 * Fetches the media stream's posts that carry a hashtag, newest first.
 */
class MediaStreamFilteredGetJob(manager: ServiceJob.ServiceJobManager, startId: Int, jobIntent: Intent) :
        JsonApiJob2<MediaStreamResponses.MediaItemsGetResponse>(manager, startId, jobIntent) {

    /**
     * A missing extra becomes an empty tag instead of null, so getOptions and the processor both
     * receive a non-null string.
     */
    private val hashtag = jobIntent.getStringExtra(EXTRA_HASHTAG) ?: ""

    override fun getPath() = "menu/$menuId/mediastream"

    /**
     * Uri.encode escapes reserved characters. For example, a tag "#goal" is sent as
     * "hashtag=%23goal" instead of being cut off as a URI fragment.
     */
    override fun getOptions() = "hashtag=${Uri.encode(hashtag)}"

    override fun getTypeReference() = object : TypeReference<MediaStreamResponses.MediaItemsGetResponse>() {}

    override fun handleResponse(response: MediaStreamResponses.MediaItemsGetResponse): Intent {
        DataProcessorHolder.getInstance().get(MediaStreamFilteredGetProcessor::class.java)
                .processFilteredMediaItems(hashtag, response.items)
        return createResultIntent()
    }

    companion object {
        const val JOB_CALLBACK = "api.MediaStreamFilteredGetJob.JOB_CALLBACK"
        const val EXTRA_HASHTAG = "incrowd.api.extra.HASHTAG"
    }
}
