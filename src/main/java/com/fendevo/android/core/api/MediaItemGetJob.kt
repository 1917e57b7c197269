package com.fendevo.android.core.api

import android.content.Intent
import com.fasterxml.jackson.core.type.TypeReference
import com.fendevo.android.core.api.responsemodels.MediaStreamResponses
import com.fendevo.android.core.app.DataProcessorHolder
import com.fendevo.android.core.dataproviders.processor.MediaItemDetailGetProcessor
import com.welvodex.android.cdac.service.ServiceJob

class MediaItemGetJob(manager: ServiceJob.ServiceJobManager, startId: Int, jobIntent: Intent) :
        JsonApiJob2<MediaStreamResponses.MediaItemResponse>(manager, startId, jobIntent) {

    override fun getPath() = "menu/$menuId/mediastream/$itemId"

    override fun getTypeReference() = object : TypeReference<MediaStreamResponses.MediaItemResponse>() {}

    override fun handleResponse(response: MediaStreamResponses.MediaItemResponse): Intent {
        DataProcessorHolder.getInstance().get(MediaItemDetailGetProcessor::class.java).processMediaItemDetails(response.item)
        return createResultIntent()
    }

    companion object {
        const val JOB_CALLBACK = "api.MediaItemGetJob.JOB_CALLBACK"
    }
}
