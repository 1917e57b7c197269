/*
 * Starts full searches through the shared search job and claims only the search results whose
 * unread flag is false or missing.
 */
package com.fendevo.android.core.dataproviders.impl;

import android.content.Intent;

import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.api.SearchGetJob;
import com.fendevo.android.core.dataproviders.SearchProvider;

import java.util.ArrayList;

/**
 * Searches all models of all menus; results arrive as SearchResultUpdatedArgs.
 */
public class SearchProviderImpl extends BaseProvider implements SearchProvider {

    public SearchProviderImpl() {
        super(SearchGetJob.JOB_CALLBACK);
    }

    @Override
    protected boolean isOwnJob(Intent result) {
        // UnreadProviderImpl shares SearchGetJob's callback. A missing flag counts as false, so
        // ordinary search results land here and unread results do not.
        return !result.getBooleanExtra(SearchGetJob.EXTRA_UNREAD_FLAG, false);
    }

    @Override
    public void search(String query) {
        search(query, 0);
    }

    @Override
    public void search(String query, int page) {
        // Sends unread false, the page number, an empty string and an empty list, so no further
        // filtering is applied.
        APIServiceHelper.search(getContext(), query, false, page, "", new ArrayList<>());
    }
}
