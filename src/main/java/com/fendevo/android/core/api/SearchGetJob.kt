/*
 * Reads its search parameters from intent extras once, at construction. getPath and getOptions
 * turn them into the request URL. After JsonApiJob2 decodes the body, handleResponse normalises
 * each result's type name and passes the results, the query, the unread flag and the paging info
 * to SearchGetProcessor. It then replies with an Ok result intent.
 */
package com.fendevo.android.core.api

import android.content.Intent
import android.net.Uri
import com.welvodex.incrowd.android.framework.app.LibraryApp
import com.welvodex.incrowd.android.framework.services.api.APIService
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper
import com.fasterxml.jackson.core.type.TypeReference
import com.fendevo.android.core.api.responsemodels.SearchResponses
import com.fendevo.android.core.app.DataProcessorHolder
import com.fendevo.android.core.dataproviders.processor.SearchGetProcessor
import com.fendevo.android.core.model.SearchResult

/**
 * Runs a search for the current session's whitelabel.
 */
class SearchGetJob(manager: APIService, startId: Int, jobIntent: Intent) :
        JsonApiJob2<SearchResponses.SearchGetResponse>(manager, startId, jobIntent) {

    private val unreadFlag:Boolean
    private val query:String
    private val models:String
    private val page:Int
    private val menuIds:ArrayList<Int>

    init {
        // Missing extras fall back to defaults: unread false, empty query and models, page -1 and
        // no menu ids.
        unreadFlag = jobIntent.getBooleanExtra(EXTRA_UNREAD_FLAG, false)
        query = jobIntent.getStringExtra(EXTRA_QUERY) ?: ""
        models = jobIntent.getStringExtra(EXTRA_MODELS) ?: ""
        page = jobIntent.getIntExtra(EXTRA_PAGE, -1)
        menuIds = jobIntent.getIntegerArrayListExtra(EXTRA_MENUS) ?: ArrayList<Int>()
    }


    override fun getPath(): String {
        // The whitelabel id is read from whichever session is current when the path is built, not
        // when the job is created.
        return "whitelabel/${LibraryApp.getCurrent().currentSession.whitelabelId}/search"
    }

    override fun getTypeReference(): TypeReference<SearchResponses.SearchGetResponse> {
        return object : TypeReference<SearchResponses.SearchGetResponse>() {}
    }


    /**
     * Parts are joined with "&". For example, query "a b", unread, page 2, models "news" and menus
     * [3,4] give "q=a%20b&unread&page=2&models=news&menus=3%2C4".
     */
    override fun getOptions(): String {
        val queryOptions = arrayListOf<String>()

        if(query.length > 0) {
            queryOptions.add("q=${Uri.encode(query)}")
        }

        if(unreadFlag) {
            queryOptions.add("unread")
        }

        // A page of 0 or the default -1 is left out of the request.
        if(page > 0) {
            queryOptions.add("page=${page}")
        }

        // The models parameter is always sent, even when empty, as "models=".
        queryOptions.add("models=${Uri.encode(models)}")

        if(menuIds.isNotEmpty()) {
            queryOptions.add("menus=${Uri.encode(menuIds.joinToString(","))}")
        }

        return queryOptions.joinToString("&")
    }

    override fun handleResponse(response: SearchResponses.SearchGetResponse): Intent {
        val searchResultModels = mutableListOf<SearchResult>()

        for(searchResult in response.results) {
            // Uses the same plural-to-singular mapping that menu types get, so results and menus
            // share one set of type names.
            searchResult.isa = when (searchResult.isa) {
                "locations" -> "location"
                "contacts" -> "contact"
                "calendar" -> "event"
                else -> searchResult.isa
            }
            searchResultModels.add(searchResult)
        }

        val searchProcessor = DataProcessorHolder.getInstance().get(SearchGetProcessor::class.java)
        // The query and unread flag are passed along with the results so the processor receives
        // the request's inputs together with what came back.
        searchProcessor.processSearchResponse(query, unreadFlag, searchResultModels, response.pagingInfo)

        return APIServiceHelper.createResultIntent(getJobIntent(), ApiJobResult.Ok)
    }

    companion object {
        const val JOB_CALLBACK = "api.SearchGetJob.JOB_CALLBACK"

        const val EXTRA_QUERY = "EXTRA_QUERY"
        const val EXTRA_UNREAD_FLAG = "EXTRA_UNREAD_FLAG"
        const val EXTRA_MODELS = "EXTRA_MODELS"
        const val EXTRA_PAGE = "EXTRA_PAGE"
        const val EXTRA_MENUS = "EXTRA_MENUS"
    }
}
