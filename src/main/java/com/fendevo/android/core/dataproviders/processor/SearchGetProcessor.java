/*
 * Contract for handling a search page, with its query, unread flag, results and paging info.
 */
package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.SearchResponses;
import com.fendevo.android.core.model.SearchResult;

import java.util.List;

public interface SearchGetProcessor {
    void processSearchResponse(String query, boolean unread, List<SearchResult> results, SearchResponses.PagingInfo pagingInfo);
}
