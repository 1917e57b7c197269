/*
 * Base for presenters that show a paged list of search results from one provider. The first page
 * arrives through onUpdate and replaces the content. loadMore increments currentPage and asks the
 * subclass to fetch that page; an update whose page equals currentPage while loading is appended
 * instead. currentPage is rolled back when a page fails or the screen detaches mid-load, so the
 * next loadMore asks for the same page again. mIsMoreAvailable always reflects the latest update's
 * args.
 */
package com.fendevo.android.core.presenters.impl;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.android.cdac.utils.Reflector;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.SearchProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.model.SearchResult;
import com.fendevo.android.core.presenters.ResultPresenter;
import com.fendevo.android.core.ui.screens.ResultScreen;

import java.util.List;

public abstract class ResultPresenterImpl<S extends ResultScreen, P extends DataProvider> extends BaseContentPresenter<List<SearchResult>, S> implements ResultPresenter<S> {
    int currentPage = 0;
    boolean mIsMoreAvailable = false;
    boolean mIsLoadingMore = false;
    P mProvider;

    public ResultPresenterImpl(P provider)
    {
        mProvider = provider;
        registerProviderForUpdates(provider);
    }

    protected P getProvider()
    {
        return mProvider;
    }

    public void resetPagination()
    {
        currentPage = 0;

        showLoadingMore(false);
    }

    @Override
    public void loadMore(SearchResult lastItem)
    {
        // Skips while a page is in flight or when the last update reported no more results.
        // mIsMoreAvailable starts false, so nothing loads until an update says more exists.
        if (mIsLoadingMore || !mIsMoreAvailable) {
            return;
        }

        showLoadingMore(true);

        currentPage++;

        loadMoreInternal(lastItem, currentPage);
    }

    abstract void loadMoreInternal(SearchResult lastItem, int page);

    protected void showLoadingMore(boolean loadingMore)
    {
        mIsLoadingMore = loadingMore;

        if (isScreenAttached()) {
            getScreen().showLoadingMore(loadingMore);
        }
    }

    @Override
    public void detachScreen() {
        // The page in flight is not heard of while detached, so the next loadMore asks for it
        // again.
        if (mIsLoadingMore) {
            currentPage--;
            showLoadingMore(false);
        }
        super.detachScreen();
    }

    protected void addMoreContent(List<SearchResult> moreContent)
    {
        // The loading flag is cleared here only when a screen is attached. When the screen is
        // detached, detachScreen has already cleared it.
        if (isScreenAttached()) {
            getScreen().addMoreContent(moreContent);

            showLoadingMore(false);
        }
    }

    @Override
    public void handleError(IncrowdException ex) {
        super.handleError(ex);

        if (mIsLoadingMore) {
            // The failed page is asked for again by the next loadMore.
            currentPage--;
        }

        showLoadingMore(false);
    }

    @Override
    public void onUpdate(DataProvider watchedObject, UpdateArgs args) {
        // Reflector.as yields null for args of another type, and then only the super call runs.
        SearchProvider.SearchResultUpdatedArgs arg = Reflector.as(args, SearchProvider.SearchResultUpdatedArgs.class);

        if (watchedObject == mProvider && arg != null)
        {
            List<SearchResult> resultList = CollectionUtils.nullSafe(arg.getResults());

            mIsMoreAvailable = arg.isMoreAvailable();

            // Example: after the first page, currentPage is 0. loadMore makes it 1, and an update
            // for page 1 is appended. An update with any other page number, such as a fresh
            // search's page, replaces the whole list.
            if (mIsLoadingMore && currentPage == (arg.getPage()))
            {
                addMoreContent(resultList);
            }
            else {
                setContent(resultList);
                showContent();
            }
        }

        super.onUpdate(watchedObject, args);
    }
}
