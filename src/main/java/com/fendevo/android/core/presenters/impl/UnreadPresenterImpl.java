package com.fendevo.android.core.presenters.impl;

import com.fendevo.android.core.dataproviders.UnreadProvider;
import com.fendevo.android.core.model.SearchResult;
import com.fendevo.android.core.ui.screens.SearchScreen;

/**
 * Pages of unread items across menus; the first page loads on every attach.
 */
public class UnreadPresenterImpl extends ResultPresenterImpl<SearchScreen, UnreadProvider> {

    public UnreadPresenterImpl(UnreadProvider provider) {
        super(provider);
    }

    @Override
    public void attachScreen(SearchScreen screen) {
        super.attachScreen(screen);
        resetPagination();
        showLoading();
        getProvider().loadUnread(0);
    }

    @Override
    void loadMoreInternal(SearchResult lastItem, int page) {
        getProvider().loadUnread(page);
    }

    /**
     * The processor answers with an empty first page.
     */
    public void markAllAsRead() {
        getProvider().markAllAsRead();
    }
}
