/*
 * Drives a search screen from a SearchProvider. startSearch resets paging and asks the provider to
 * search for a query, and loadMoreInternal asks for a given page of the same query. stopSearch
 * clears the query and shows the not-started state. onUpdate passes an update to the paging logic
 * only when its query matches the current one, so results for any other query are dropped.
 */
package com.fendevo.android.core.presenters.impl;

import android.text.TextUtils;

import com.welvodex.android.cdac.utils.Reflector;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.SearchProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.model.SearchResult;
import com.fendevo.android.core.presenters.ResultPresenter;
import com.fendevo.android.core.presenters.SearchablePresenter;
import com.fendevo.android.core.ui.screens.SearchScreen;

public class SearchPresenter extends ResultPresenterImpl<SearchScreen, SearchProvider> implements ResultPresenter<SearchScreen>, SearchablePresenter {
    String mQuery;

    public SearchPresenter(SearchProvider provider)
    {
        super(provider);
    }

    protected void showSearchNotStartedYet()
    {
        if (isScreenAttached())
        {
            getScreen().showSearchNotStartedYet();
        }
    }

    @Override
    public void startSearch(String query)
    {
        // A null or empty query behaves exactly like stopSearch.
        if (TextUtils.isEmpty(query))
        {
            stopSearch();
            return;
        }

        boolean isNewQuery = !TextUtils.equals(mQuery, query);

        resetPagination();

        // Repeating the same query passes true to showLoading, while a new query passes false.
        showLoading(!isNewQuery);
        getProvider().search(query);

        mQuery = query;
    }

    @Override
    void loadMoreInternal(SearchResult lastItem, int page)
    {
        // With no current query, for example after stopSearch, a load-more request fetches nothing
        // and the loading indicator stays set.
        if (TextUtils.isEmpty(mQuery))
        {
            return;
        }

        getProvider().search(mQuery, page);
    }

    @Override
    public void stopSearch()
    {
        mQuery = null;

        resetPagination();

        showSearchNotStartedYet();
    }

    @Override
    public void onUpdate(DataProvider watchedObject, UpdateArgs args) {
        SearchProvider.SearchResultUpdatedArgs arg = Reflector.as(args, SearchProvider.SearchResultUpdatedArgs.class);

        // The query check keeps late results of an earlier or cleared search from reaching the
        // paging logic.
        if (watchedObject == getProvider() && arg != null && TextUtils.equals(mQuery, arg.getQuery()))
        {
            super.onUpdate(watchedObject, args);
        }
    }
}
