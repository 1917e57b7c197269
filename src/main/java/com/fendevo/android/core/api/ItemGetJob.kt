/*
 * Loads the details of one item in a menu and stores them with the event or message processor,
 * chosen by ItemsGetJob.isEvent on the menu type extra. Menu and item ids both come from the
 * intent and default to -1.
 */
package com.fendevo.android.core.api

import android.content.Intent
import com.fasterxml.jackson.core.type.TypeReference
import com.fendevo.android.core.api.responsemodels.EventApiResponses
import com.fendevo.android.core.api.responsemodels.MessageApiResponses
import com.fendevo.android.core.app.DataProcessorHolder
import com.fendevo.android.core.dataproviders.processor.EventProcessor
import com.fendevo.android.core.dataproviders.processor.MessageProcessor
import com.welvodex.android.cdac.service.ServiceJob

/**
 * Fetches one message or event with its attachments.
 */
class ItemGetJob(manager: ServiceJob.ServiceJobManager, startId: Int, jobIntent: Intent) :
        JsonApiJob2<Any>(manager, startId, jobIntent) {

    /**
     * Example: menu 3, item 12 gives menu/3/item/12 after the API base URL.
     */
    override fun getPath() = "menu/$menuId/item/$itemId"

    /**
     * Only "event" parses as an event; every other menu type, null included, is treated as a
     * message.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getTypeReference() = (if (ItemsGetJob.isEvent(menuType)) object : TypeReference<EventApiResponses.EventGetResponse>() {}
            else object : TypeReference<MessageApiResponses.MessageGetResponse>() {}) as TypeReference<Any>

    /**
     * The ids passed on come from the intent, not the response, so the stored item is keyed by
     * what was requested.
     */
    override fun handleResponse(response: Any): Intent {
        val holder = DataProcessorHolder.getInstance()
        when (response) {
            is EventApiResponses.EventGetResponse -> holder.get(EventProcessor::class.java).processItemDetails(menuId, itemId, response.item)
            is MessageApiResponses.MessageGetResponse -> holder.get(MessageProcessor::class.java).processItemDetails(menuId, itemId, response.item)
        }
        return createResultIntent()
    }

    companion object {
        const val JOB_CALLBACK = "api.ItemGetJob.JOB_CALLBACK"
    }
}
