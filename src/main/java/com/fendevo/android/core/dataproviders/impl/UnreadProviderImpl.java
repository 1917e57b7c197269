/*
 * Loads unread items as a search with an empty query and the unread flag set, and starts the
 * mark-all-as-read job. isOwnJob separates unread results from ordinary search results on the
 * shared callback.
 */
package com.fendevo.android.core.dataproviders.impl;

import android.content.Intent;

import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.api.MarkAllAsReadPostJob;
import com.fendevo.android.core.api.SearchGetJob;
import com.fendevo.android.core.dataproviders.UnreadProvider;

import java.util.ArrayList;

/**
 * Unread items are an unread-only search with no query.
 */
public class UnreadProviderImpl extends BaseProvider implements UnreadProvider {

    public UnreadProviderImpl() {
        // The search callback is shared with SearchProviderImpl, and the mark-all-as-read callback
        // belongs only to this provider.
        super(SearchGetJob.JOB_CALLBACK, MarkAllAsReadPostJob.JOB_CALLBACK);
    }

    @Override
    protected boolean isOwnJob(Intent result) {
        // Any action other than the search callback, such as mark-all-as-read, is accepted. A
        // search result is accepted only when its unread flag is true, so a plain search with the
        // flag false goes to SearchProviderImpl.
        return !SearchGetJob.JOB_CALLBACK.equals(result.getAction()) || result.getBooleanExtra(SearchGetJob.EXTRA_UNREAD_FLAG, false);
    }

    @Override
    public void loadUnread(int page) {
        // Same search call as SearchProviderImpl but with an empty query and unread true.
        APIServiceHelper.search(getContext(), "", true, page, "", new ArrayList<>());
    }

    @Override
    public void markAllAsRead() {
        APIServiceHelper.markAllAsRead(getContext());
    }
}
