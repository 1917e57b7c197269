/*
 * Turns a search answer into a provider update: the paging info becomes a page number and a
 * more-available flag, and the results, query and these two values are wrapped in a
 * SearchResultUpdatedArgs sent to one provider class.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import com.fendevo.android.core.api.responsemodels.SearchResponses;
import com.fendevo.android.core.dataproviders.SearchProvider;
import com.fendevo.android.core.dataproviders.UnreadProvider;
import com.fendevo.android.core.dataproviders.processor.SearchGetProcessor;
import com.fendevo.android.core.model.SearchResult;

import java.util.List;

/**
 * Hands one page of search results to SearchProvider, or to UnreadProvider for an unread search.
 * Nothing is stored.
 */
public class SearchProcessor extends BaseProcessor implements SearchGetProcessor {

    @Override
    public void processSearchResponse(String query, boolean unread, List<SearchResult> results, SearchResponses.PagingInfo pagingInfo) {
        // Missing paging info reads as page 0 with nothing more to load.
        int page = (pagingInfo != null) ? pagingInfo.page : 0;
        boolean moreAvailable = pagingInfo != null && pagingInfo.moreAvailable;
        // The unread flag only picks the receiving provider; both get the same kind of args.
        sendUpdate(new ProcessorUpdate<>(unread ? UnreadProvider.class : SearchProvider.class, this, resultArgs(query, results, page, moreAvailable)));
    }

    /**
     * Each getter returns its captured parameter as given, so the results list is the caller's own
     * list.
     */
    static SearchProvider.SearchResultUpdatedArgs resultArgs(final String query, final List<SearchResult> results, final int page, final boolean moreAvailable) {
        return new SearchProvider.SearchResultUpdatedArgs() {
            @Override
            public List<SearchResult> getResults() {
                return results;
            }

            @Override
            public boolean isMoreAvailable() {
                return moreAvailable;
            }

            @Override
            public int getPage() {
                return page;
            }

            @Override
            public String getQuery() {
                return query;
            }
        };
    }
}
