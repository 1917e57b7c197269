/*
 * Loads field definitions for either contacts or locations under the current session's whitelabel
 * and hands them to the matching processor. The menu type extra drives both the URL segment and
 * the parser, so the two always agree.
 */
package com.fendevo.android.core.api

import android.content.Intent
import com.fasterxml.jackson.core.type.TypeReference
import com.fendevo.android.core.api.responsemodels.ContactApiResponses
import com.fendevo.android.core.api.responsemodels.LocationApiResponses
import com.fendevo.android.core.app.DataProcessorHolder
import com.fendevo.android.core.dataproviders.processor.ContactDefinitionGetProcessor
import com.fendevo.android.core.dataproviders.processor.LocationDefinitionGetProcessor
import com.welvodex.android.cdac.service.ServiceJob
import com.welvodex.incrowd.android.framework.app.LibraryApp

/**
 * Fetches the whitelabel's field definitions for contacts or locations.
 */
class ExtrasDefinitionsGetJob(manager: ServiceJob.ServiceJobManager, startId: Int, jobIntent: Intent) :
        JsonApiJob2<Any>(manager, startId, jobIntent) {

    /**
     * The menu type goes into the path verbatim, e.g. whitelabel/7/contact/definition, and null
     * gives the segment "null"; without a current session this throws and the job fails with code
     * 10.
     */
    override fun getPath() = "whitelabel/${LibraryApp.getCurrent().currentSession.whitelabelId}/$menuType/definition"

    /**
     * Only the exact string "contact" selects contact definitions; null or any other type parses
     * as locations, and the cast lets one job class serve both.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getTypeReference() = (if (ExtrasGetJob.isContact(menuType)) object : TypeReference<ContactApiResponses.ContactDefinitionsGetResponse>() {}
            else object : TypeReference<LocationApiResponses.LocationDefinitionsGetResponse>() {}) as TypeReference<Any>

    override fun handleResponse(response: Any): Intent {
        val holder = DataProcessorHolder.getInstance()
        // Each branch matches a type chosen in getTypeReference; there is no else, and the job
        // reports success whichever branch runs.
        when (response) {
            is ContactApiResponses.ContactDefinitionsGetResponse -> holder.get(ContactDefinitionGetProcessor::class.java).processDefinitions(response.definitions)
            is LocationApiResponses.LocationDefinitionsGetResponse -> holder.get(LocationDefinitionGetProcessor::class.java).processDefinitions(response.definitions)
        }
        return createResultIntent()
    }

    companion object {
        const val JOB_CALLBACK = "api.ExtrasDefinitionsGetJob.JOB_CALLBACK"
    }
}
