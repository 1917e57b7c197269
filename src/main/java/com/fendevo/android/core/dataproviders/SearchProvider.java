/*
 * Starts searches, the first page or a given page, whose results reach listeners as
 * SearchResultUpdatedArgs with query, page and whether more exist.
 */
package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.model.SearchResult;

import java.util.List;

public interface SearchProvider extends DataProvider {

    interface SearchResultUpdatedArgs extends UpdateArgs {
        List<SearchResult> getResults();

        boolean isMoreAvailable();

        int getPage();

        String getQuery();
    }

    void search(String query);

    void search(String query, int page);
}
