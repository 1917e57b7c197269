/*
 * Loads per-item flags for a menu and passes them to whichever processor ItemsGetJob.itemProcessor
 * picks for the menu type. The class is open so a subclass can keep the parsing and handling while
 * changing the path or method.
 */
package com.fendevo.android.core.api

import android.content.Intent
import com.fasterxml.jackson.core.type.TypeReference
import com.fendevo.android.core.api.responsemodels.ItemApiResponses
import com.fendevo.android.core.dataproviders.processor.ItemFlagsProcessor
import com.welvodex.android.cdac.service.ServiceJob

/**
 * Fetches the opened and read flags of a message or event menu.
 */
open class ItemFlagsGetJob(manager: ServiceJob.ServiceJobManager, startId: Int, jobIntent: Intent) :
        JsonApiJob2<ItemApiResponses.ItemFlagsResponse>(manager, startId, jobIntent) {

    override fun getPath() = "menu/$menuId/item/flags"

    override fun getTypeReference() = object : TypeReference<ItemApiResponses.ItemFlagsResponse>() {}

    /**
     * The chosen processor is cast to ItemFlagsProcessor; a processor without that interface
     * throws here and the job reports code 10.
     */
    override fun handleResponse(response: ItemApiResponses.ItemFlagsResponse): Intent {
        (ItemsGetJob.itemProcessor(menuType) as ItemFlagsProcessor).processItemFlags(menuId, response.flags)
        return createResultIntent()
    }

    companion object {
        const val JOB_CALLBACK = "api.ItemFlagsGetJob.JOB_CALLBACK"
    }
}
