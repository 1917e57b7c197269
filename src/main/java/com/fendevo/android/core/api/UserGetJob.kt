/*
 * Fetches the signed-in user's record from the user endpoint and hands it to the user info
 * processor before returning the base job's result intent. The job adds no options, method or body
 * of its own.
 */
package com.fendevo.android.core.api

import android.content.Intent
import com.fasterxml.jackson.core.type.TypeReference
import com.fendevo.android.core.api.responsemodels.UserResponses
import com.fendevo.android.core.app.DataProcessorHolder
import com.fendevo.android.core.dataproviders.processor.UserInfoGetProcessor
import com.welvodex.android.cdac.service.ServiceJob

class UserGetJob(manager: ServiceJob.ServiceJobManager, startId: Int, jobIntent: Intent) :
        JsonApiJob2<UserResponses.UserGetResponse>(manager, startId, jobIntent) {

    override fun getPath() = "user"

    override fun getTypeReference() = object : TypeReference<UserResponses.UserGetResponse>() {}

    override fun handleResponse(response: UserResponses.UserGetResponse): Intent {
        // The second argument is passed as true; its meaning is decided inside
        // UserInfoGetProcessor.
        DataProcessorHolder.getInstance().get(UserInfoGetProcessor::class.java).processUser(response.user, true)
        return createResultIntent()
    }

    companion object {
        const val JOB_CALLBACK = "api.UserGetJob.JOB_CALLBACK"
    }
}
