package com.fendevo.android.core.api

import android.content.Intent
import com.fasterxml.jackson.core.type.TypeReference
import com.fendevo.android.core.api.responsemodels.EventApiResponses
import com.fendevo.android.core.api.responsemodels.ItemApiResponses
import com.fendevo.android.core.api.responsemodels.MessageApiResponses
import com.fendevo.android.core.dataproviders.processor.ItemDetailGetProcessor
import com.welvodex.android.cdac.service.ServiceJob

/**
 * Fetches one message or event with its attachments.
 */
class ItemGetJob(manager: ServiceJob.ServiceJobManager, startId: Int, jobIntent: Intent) :
        JsonApiJob2<Any>(manager, startId, jobIntent) {

    override fun getPath() = "menu/$menuId/item/$itemId"

    @Suppress("UNCHECKED_CAST")
    override fun getTypeReference() = (if (ItemsGetJob.isEvent(menuType)) object : TypeReference<EventApiResponses.EventGetResponse>() {}
            else object : TypeReference<MessageApiResponses.MessageGetResponse>() {}) as TypeReference<Any>

    @Suppress("UNCHECKED_CAST")
    override fun handleResponse(response: Any): Intent {
        val item = when (response) {
            is EventApiResponses.EventGetResponse -> response.item
            else -> (response as MessageApiResponses.MessageGetResponse).item
        }
        (ItemsGetJob.itemProcessor(menuType) as ItemDetailGetProcessor<ItemApiResponses.ItemJson>).processItemDetails(menuId, itemId, item)
        return createResultIntent()
    }

    companion object {
        const val JOB_CALLBACK = "api.ItemGetJob.JOB_CALLBACK"
    }
}
