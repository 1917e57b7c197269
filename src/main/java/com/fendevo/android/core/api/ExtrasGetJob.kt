/*
 * Loads one contact or location menu's entries and stores them through the matching processor,
 * keyed by menu id. isContact lives here and is reused by ExtrasDefinitionsGetJob, so both jobs
 * split menu types the same way.
 */
package com.fendevo.android.core.api

import android.content.Intent
import com.fasterxml.jackson.core.type.TypeReference
import com.fendevo.android.core.api.responsemodels.ContactApiResponses
import com.fendevo.android.core.api.responsemodels.LocationApiResponses
import com.fendevo.android.core.app.DataProcessorHolder
import com.fendevo.android.core.dataproviders.processor.ContactGetProcessor
import com.fendevo.android.core.dataproviders.processor.LocationGetProcessor
import com.welvodex.android.cdac.service.ServiceJob

/**
 * Fetches the entries of a contact or location menu.
 */
class ExtrasGetJob(manager: ServiceJob.ServiceJobManager, startId: Int, jobIntent: Intent) :
        JsonApiJob2<Any>(manager, startId, jobIntent) {

    /**
     * menuId is -1 when the extra is absent, giving menu/-1/extras.
     */
    override fun getPath() = "menu/$menuId/extras"

    /**
     * Only "contact" selects the contact parser; null or any other type parses as locations.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getTypeReference() = (if (isContact(menuType)) object : TypeReference<ContactApiResponses.ContactsGetResponse>() {}
            else object : TypeReference<LocationApiResponses.LocationsGetResponse>() {}) as TypeReference<Any>

    override fun handleResponse(response: Any): Intent {
        val holder = DataProcessorHolder.getInstance()
        when (response) {
            is ContactApiResponses.ContactsGetResponse -> holder.get(ContactGetProcessor::class.java).processExtras(menuId, response.extras)
            is LocationApiResponses.LocationsGetResponse -> holder.get(LocationGetProcessor::class.java).processExtras(menuId, response.extras)
        }
        return createResultIntent()
    }

    companion object {
        const val JOB_CALLBACK = "api.ExtrasGetJob.JOB_CALLBACK"

        /**
         * The literal is on the left, so isContact(null) is false rather than throwing.
         */
        fun isContact(menuType: String?) = "contact" == menuType
    }
}
