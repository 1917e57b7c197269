/*
 * Fetches the menu list from the "menu" endpoint, rewrites each menu's type and layout strings in
 * place, then hands the list to the shared MenusGetProcessor. JsonApiJob2 drives the request using
 * the path and type reference given here. handleResponse runs on the decoded body and answers with
 * an Ok result intent built from the job intent.
 */
package com.fendevo.android.core.api

import android.content.Intent
import com.welvodex.android.cdac.service.ServiceJob
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper
import com.fasterxml.jackson.core.type.TypeReference
import com.fendevo.android.core.api.responsemodels.MenuApiResponses
import com.fendevo.android.core.app.DataProcessorHolder
import com.fendevo.android.core.dataproviders.processor.MenusGetProcessor

class MenusGetJob(manager: ServiceJob.ServiceJobManager, startId: Int, jobIntent: Intent) :
        JsonApiJob2<MenuApiResponses.MenusGetResponse>(manager, startId, jobIntent) {

    override fun getPath(): String {
        return "menu"
    }

    override fun getTypeReference(): TypeReference<MenuApiResponses.MenusGetResponse> {
        // An anonymous subclass keeps the full generic type available at runtime for Jackson to
        // decode into.
        return object : TypeReference<MenuApiResponses.MenusGetResponse>() {}
    }

    override fun handleResponse(response: MenuApiResponses.MenusGetResponse): Intent {
        for(jsonMenu in response.menus) {
            // Plural type names become singular ones, for example "calendar" becomes "event".
            // Other values pass through unchanged.
            jsonMenu.type = when (jsonMenu.type) {
                "locations" -> "location"
                "contacts" -> "contact"
                "calendar" -> "event"
                else -> jsonMenu.type
            }
            // Three card or background-image layouts all collapse to "bar".
            jsonMenu.layout = when(jsonMenu.layout) {
                "custom.card", "list_bg_img", "list_img_bg" -> "bar"
                else -> jsonMenu.layout
            }
        }

        // Menu parsing
        val menuProcessor = DataProcessorHolder.getInstance().get(MenusGetProcessor::class.java)
        menuProcessor.processMenus(response.menus)

        return APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok)
    }

    companion object {
        const val JOB_CALLBACK = "api.MenusGetJob.JOB_CALLBACK"
    }
}
