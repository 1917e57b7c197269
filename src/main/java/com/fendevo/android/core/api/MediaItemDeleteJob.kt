/*
 * Deletes one media stream item on the server, then removes it locally through
 * MediaItemDeleteProcessor using the ids from the intent.
 */
package com.fendevo.android.core.api

import android.content.Intent
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.JsonNode
import com.fendevo.android.core.app.DataProcessorHolder
import com.fendevo.android.core.dataproviders.processor.MediaItemDeleteProcessor
import com.welvodex.android.cdac.http.HttpRequest
import com.welvodex.android.cdac.service.ServiceJob

class MediaItemDeleteJob(manager: ServiceJob.ServiceJobManager, startId: Int, jobIntent: Intent) :
        JsonApiJob2<JsonNode>(manager, startId, jobIntent) {

    override fun getPath() = "menu/$menuId/mediastream/$itemId"

    override fun getMethod() = HttpRequest.HttpMethod.DELETE

    /**
     * The JsonNode reply is parsed but unused; a reply that fails to parse still fails the job.
     */
    override fun getTypeReference() = object : TypeReference<JsonNode>() {}

    /**
     * The local delete runs only after a status below 400 and a parsed reply, so a rejected delete
     * leaves the item in place.
     */
    override fun handleResponse(response: JsonNode): Intent {
        DataProcessorHolder.getInstance().get(MediaItemDeleteProcessor::class.java).processMediaItemDeleted(menuId, itemId)
        return createResultIntent()
    }

    companion object {
        const val JOB_CALLBACK = "api.MediaItemDeleteJob.JOB_CALLBACK"
    }
}
