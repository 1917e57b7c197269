/*
 * Uploads a picture taken from the job intent's parcelable extra as a JSON body built by
 * MediaItemPostJob.pictureBody. The thumbnail the server returns is then passed to the profile
 * picture processor. The body is serialised with the shared object mapper.
 */
package com.fendevo.android.core.api

import android.content.Intent
import com.fasterxml.jackson.core.type.TypeReference
import com.fendevo.android.core.api.responsemodels.UserResponses
import com.fendevo.android.core.app.DataProcessorHolder
import com.fendevo.android.core.dataproviders.processor.UserUpdateProfilePictureProcessor
import com.welvodex.android.cdac.http.HttpRequest
import com.welvodex.android.cdac.service.ServiceJob
import com.welvodex.incrowd.android.framework.utils.JsonParseUtils

/**
 * Uploads a new profile picture; the server answers with its thumbnail.
 */
class UserProfilePicturePostJob(manager: ServiceJob.ServiceJobManager, startId: Int, jobIntent: Intent) :
        JsonApiJob2<UserResponses.ThumbnailResponse>(manager, startId, jobIntent) {

    override fun getPath() = "user/picture"

    override fun getMethod() = HttpRequest.HttpMethod.POST

    /**
     * The picture extra is read each time getBody runs and is null when the extra is absent.
     * pictureBody receives it as it is, along with the job's context.
     */
    override fun getBody(): ByteArray = JsonParseUtils.getSharedObjectMapper()
            .writeValueAsBytes(MediaItemPostJob.pictureBody(context, jobIntent.getParcelableExtra(EXTRA_PICTURE)))

    override fun getTypeReference() = object : TypeReference<UserResponses.ThumbnailResponse>() {}

    override fun handleResponse(response: UserResponses.ThumbnailResponse): Intent {
        // If the server omits the thumbnail, response.thumbnail is null and is forwarded
        // unchanged.
        DataProcessorHolder.getInstance().get(UserUpdateProfilePictureProcessor::class.java).processProfilePicture(response.thumbnail)
        return createResultIntent()
    }

    companion object {
        const val JOB_CALLBACK = "api.UserProfilePicturePostJob.JOB_CALLBACK"
        const val EXTRA_PICTURE = "incrowd.api.extra.PICTURE"
    }
}
