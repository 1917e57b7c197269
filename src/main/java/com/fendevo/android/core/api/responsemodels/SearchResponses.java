/*
 * Response shape for search. Results bind straight into SearchResult models, and paging info
 * starts as page 0 with no more available, so it is non-null when the field is absent.
 */
package com.fendevo.android.core.api.responsemodels;

import com.fendevo.android.core.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SearchResponses {

    public static class SearchGetResponse {
        public List<SearchResult> results = new ArrayList<>();
        public PagingInfo pagingInfo = new PagingInfo();
    }

    public static class PagingInfo {
        public int page;
        public boolean moreAvailable;
    }
}
