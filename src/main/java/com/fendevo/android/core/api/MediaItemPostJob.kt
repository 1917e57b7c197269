/*
 * Builds a JSON body from the message and optional picture extras, posts it to a menu's media
 * stream and stores the created item through MediaItemPostProcessor. The picture is read from its
 * content uri and base64-encoded inside getBody, which performJob calls before it opens the
 * connection.
 */
package com.fendevo.android.core.api

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import com.fasterxml.jackson.core.type.TypeReference
import com.fendevo.android.core.api.responsemodels.MediaStreamResponses
import com.fendevo.android.core.app.DataProcessorHolder
import com.fendevo.android.core.dataproviders.processor.MediaItemPostProcessor
import com.welvodex.android.cdac.http.HttpRequest
import com.welvodex.android.cdac.service.ServiceJob
import com.welvodex.incrowd.android.framework.utils.JsonParseUtils
import java.net.URLConnection

/**
 * Posts a text, with an optional picture, to the media stream.
 */
class MediaItemPostJob(manager: ServiceJob.ServiceJobManager, startId: Int, jobIntent: Intent) :
        JsonApiJob2<MediaStreamResponses.MediaItemResponse>(manager, startId, jobIntent) {

    override fun getPath() = "menu/$menuId/mediastream"

    override fun getMethod() = HttpRequest.HttpMethod.POST

    override fun getBody(): ByteArray {
        // The picture map is built first and the message added to it, so the body holds message
        // alone, or message, picture and mimeType.
        val body = pictureBody(context, jobIntent.getParcelableExtra(EXTRA_PICTURE))
        // A missing message extra stores null under the key.
        body["message"] = jobIntent.getStringExtra(EXTRA_MESSAGE)
        return JsonParseUtils.getSharedObjectMapper().writeValueAsBytes(body)
    }

    override fun getTypeReference() = object : TypeReference<MediaStreamResponses.MediaItemResponse>() {}

    override fun handleResponse(response: MediaStreamResponses.MediaItemResponse): Intent {
        DataProcessorHolder.getInstance().get(MediaItemPostProcessor::class.java).processMediaItemPosted(response.item)
        return createResultIntent()
    }

    companion object {
        const val JOB_CALLBACK = "api.MediaItemPostJob.JOB_CALLBACK"
        const val EXTRA_MESSAGE = "incrowd.api.extra.MESSAGE"
        const val EXTRA_PICTURE = "incrowd.api.extra.PICTURE"

        /**
         * "picture" (base64) and "mimeType" of the content behind the uri; empty without a uri.
         */
        fun pictureBody(context: Context, picture: Uri?): MutableMap<String, Any?> {
            // A fresh mutable map on each call, so getBody can add the message to it.
            val body = mutableMapOf<String, Any?>()
            if (picture != null) {
                // The whole picture is loaded into memory and base64 adds about a third; a
                // provider that returns no stream throws here and fails the job with code 10.
                val bytes = context.contentResolver.openInputStream(picture)!!.use { it.readBytes() }
                // NO_WRAP keeps the base64 text free of line breaks inside the JSON string.
                body["picture"] = Base64.encodeToString(bytes, Base64.NO_WRAP)
                // The resolver's type comes first, then a guess from the last path segment, then
                // image/jpeg; e.g. a uri ending in photo.png with no resolver type gives
                // image/png.
                body["mimeType"] = context.contentResolver.getType(picture)
                        ?: picture.lastPathSegment?.let { URLConnection.guessContentTypeFromName(it) } ?: "image/jpeg"
            }
            return body
        }
    }
}
