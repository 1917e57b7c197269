package com.fendevo.android.core.api

import android.content.Intent
import com.fasterxml.jackson.core.type.TypeReference
import com.fendevo.android.core.api.responsemodels.ContactApiResponses
import com.fendevo.android.core.api.responsemodels.LocationApiResponses
import com.fendevo.android.core.app.DataProcessorHolder
import com.fendevo.android.core.dataproviders.processor.ContactDetailGetProcessor
import com.fendevo.android.core.dataproviders.processor.LocationDetailGetProcessor
import com.welvodex.android.cdac.service.ServiceJob

class ExtrasDetailGetJob(manager: ServiceJob.ServiceJobManager, startId: Int, jobIntent: Intent) :
        JsonApiJob2<Any>(manager, startId, jobIntent) {

    override fun getPath() = "menu/$menuId/extras/$itemId"

    @Suppress("UNCHECKED_CAST")
    override fun getTypeReference() = (if (ExtrasGetJob.isContact(menuType)) object : TypeReference<ContactApiResponses.ContactGetResponse>() {}
            else object : TypeReference<LocationApiResponses.LocationGetResponse>() {}) as TypeReference<Any>

    override fun handleResponse(response: Any): Intent {
        val holder = DataProcessorHolder.getInstance()
        when (response) {
            is ContactApiResponses.ContactGetResponse -> holder.get(ContactDetailGetProcessor::class.java).processExtrasDetails(menuId, itemId, response.extra)
            is LocationApiResponses.LocationGetResponse -> holder.get(LocationDetailGetProcessor::class.java).processExtrasDetails(menuId, itemId, response.extra)
        }
        return createResultIntent()
    }

    companion object {
        const val JOB_CALLBACK = "api.ExtrasDetailGetJob.JOB_CALLBACK"
    }
}
