/*
 * Fetches one item's social count and hands it, with the menu and item ids, to the processor that
 * ItemsGetJob.itemProcessor returns for the menu type.
 */
package com.fendevo.android.core.api

import android.content.Intent
import com.fasterxml.jackson.core.type.TypeReference
import com.fendevo.android.core.api.responsemodels.ItemApiResponses
import com.fendevo.android.core.dataproviders.processor.ItemSocialCountProcessor
import com.welvodex.android.cdac.service.ServiceJob

class ItemSocialCountGetJob(manager: ServiceJob.ServiceJobManager, startId: Int, jobIntent: Intent) :
        JsonApiJob2<ItemApiResponses.ItemSocialCountResponse>(manager, startId, jobIntent) {

    override fun getPath() = "menu/$menuId/item/$itemId/social"

    override fun getTypeReference() = object : TypeReference<ItemApiResponses.ItemSocialCountResponse>() {}

    /**
     * The cast to ItemSocialCountProcessor throws for a processor without that interface, which
     * performJob reports as error code 10 instead of success.
     */
    override fun handleResponse(response: ItemApiResponses.ItemSocialCountResponse): Intent {
        (ItemsGetJob.itemProcessor(menuType) as ItemSocialCountProcessor).processItemSocialCount(menuId, itemId, response.socialCount)
        return createResultIntent()
    }

    companion object {
        const val JOB_CALLBACK = "api.ItemSocialCountGetJob.JOB_CALLBACK"
    }
}
