package com.fendevo.android.core.api

import android.content.Intent
import com.welvodex.android.cdac.http.HttpRequest
import com.welvodex.android.cdac.service.ServiceJob

/**
 * Marks one item as opened; the server answers with the item's new flags.
 */
class ItemOpenedPostJob(manager: ServiceJob.ServiceJobManager, startId: Int, jobIntent: Intent) :
        ItemFlagsGetJob(manager, startId, jobIntent) {

    override fun getPath() = "menu/$menuId/item/$itemId/opened"

    override fun getMethod() = HttpRequest.HttpMethod.POST

    companion object {
        const val JOB_CALLBACK = "api.ItemOpenedPostJob.JOB_CALLBACK"
    }
}
