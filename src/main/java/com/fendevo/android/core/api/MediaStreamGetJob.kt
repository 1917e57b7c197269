/*
 * Loads one page of a menu's media stream. The items, the server's moreAvailable flag, the page
 * cursor and a gap-consumer id are passed to the media stream processor, and then the base job's
 * result intent is returned. Both ids come from the job intent and default to -1 when absent, and
 * both are forwarded unchanged.
 */
package com.fendevo.android.core.api

import android.content.Intent
import com.fasterxml.jackson.core.type.TypeReference
import com.fendevo.android.core.api.responsemodels.MediaStreamResponses
import com.fendevo.android.core.app.DataProcessorHolder
import com.fendevo.android.core.dataproviders.processor.MediaStreamGetProcessor
import com.welvodex.android.cdac.service.ServiceJob

/**
 * Fetches a page of the media stream: the newest with afterId -1, else the items older than
 * afterId. A page with more behind it ends in a gap.
 */
class MediaStreamGetJob(manager: ServiceJob.ServiceJobManager, startId: Int, jobIntent: Intent) :
        JsonApiJob2<MediaStreamResponses.MediaItemsGetResponse>(manager, startId, jobIntent) {

    /**
     * -1 means there is no cursor: getOptions then sends no query and the newest page is
     * requested. Any other value, for example 120, is sent as "afterId=120".
     */
    private val afterId = jobIntent.getIntExtra(EXTRA_AFTER_ID, -1)
    /**
     * This job only forwards the value to the processor and reads it nowhere else. It is -1 when
     * the extra is missing.
     */
    private val gapConsumerObjectId = jobIntent.getIntExtra(EXTRA_GAP_CONSUMER_ID, -1)

    override fun getPath() = "menu/$menuId/mediastream"

    override fun getOptions() = if (afterId != -1) "afterId=$afterId" else ""

    override fun getTypeReference() = object : TypeReference<MediaStreamResponses.MediaItemsGetResponse>() {}

    override fun handleResponse(response: MediaStreamResponses.MediaItemsGetResponse): Intent {
        // The items go to the processor together with moreAvailable. A true value is what marks
        // the page as having older items behind it.
        DataProcessorHolder.getInstance().get(MediaStreamGetProcessor::class.java)
                .processMediaItems(menuId, response.items, response.moreAvailable, gapConsumerObjectId, afterId)
        return createResultIntent()
    }

    companion object {
        const val JOB_CALLBACK = "api.MediaStreamGetJob.JOB_CALLBACK"
        const val EXTRA_AFTER_ID = "incrowd.api.extra.AFTER_ID"
        const val EXTRA_GAP_CONSUMER_ID = "incrowd.api.extra.GAP_CONSUMER_ID"
    }
}
