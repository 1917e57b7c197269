/*
 * Requests one page of a message or event menu and passes the items, the cursor used and the
 * moreAvailable flag to the processor for that menu type. The companion's isEvent and
 * itemProcessor are also used by the single-item, flags and social count jobs, so changing the
 * type test here changes all of them.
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
 * Fetches one page of a message or event menu. lastItemId -1 asks for the first page.
 */
class ItemsGetJob(manager: ServiceJob.ServiceJobManager, startId: Int, jobIntent: Intent) :
        JsonApiJob2<Any>(manager, startId, jobIntent) {

    /**
     * -1 is both the default and the first-page marker, so an intent without this extra asks for
     * the first page.
     */
    private val lastItemId = jobIntent.getIntExtra(EXTRA_LAST_ITEM_ID, -1)

    override fun getPath() = "menu/$menuId/item"

    /**
     * Example: lastItemId 57 gives menu/4/item?lastItemId=57; -1 gives an empty string, which
     * performJob leaves off the URL.
     */
    override fun getOptions() = if (lastItemId != -1) "lastItemId=$lastItemId" else ""

    @Suppress("UNCHECKED_CAST")
    override fun getTypeReference() = (if (isEvent(menuType)) object : TypeReference<EventApiResponses.EventsGetResponse>() {}
            else object : TypeReference<MessageApiResponses.MessagesGetResponse>() {}) as TypeReference<Any>

    /**
     * lastItemId is passed on so the processor can tell a first page (-1) from a following one.
     */
    override fun handleResponse(response: Any): Intent {
        val holder = DataProcessorHolder.getInstance()
        when (response) {
            is EventApiResponses.EventsGetResponse -> holder.get(EventProcessor::class.java).processItems(menuId, lastItemId, response.items, response.moreAvailable)
            is MessageApiResponses.MessagesGetResponse -> holder.get(MessageProcessor::class.java).processItems(menuId, lastItemId, response.items, response.moreAvailable)
        }
        return createResultIntent()
    }

    companion object {
        const val JOB_CALLBACK = "api.ItemsGetJob.JOB_CALLBACK"
        const val EXTRA_LAST_ITEM_ID = "incrowd.api.extra.LAST_ITEM_ID"

        /**
         * Exact, case-sensitive match with the literal first, so null counts as a message menu.
         */
        fun isEvent(menuType: String?) = "event" == menuType

        /**
         * The processor registered for the menu type: events for "event", messages otherwise.
         */
        fun itemProcessor(menuType: String?): Any = if (isEvent(menuType)) DataProcessorHolder.getInstance().get(EventProcessor::class.java)
                else DataProcessorHolder.getInstance().get(MessageProcessor::class.java)
    }
}
