/*
 * Runs a search through SearchPresenter and shows the results page by page. The presenter fills
 * the adapter with setContent, appends pages with addMoreContent and toggles the loading row with
 * showLoadingMore. An InfiniteScrollListener on the list asks the presenter for the next page and
 * passes the last row's result as the point to continue from. Tapping a result opens its detail
 * screen by type, with the "_search_detail" layout and the menu and object ids. The detail
 * fragments turn those into search detail presenters.
 */
package com.fendevo.android.core.ui.fragment.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.SearchProvider;
import com.fendevo.android.core.model.SearchResult;
import com.fendevo.android.core.presenters.ResultPresenter;
import com.fendevo.android.core.presenters.impl.SearchPresenter;
import com.fendevo.android.core.ui.adapters.SearchResultAdapter;
import com.fendevo.android.core.ui.fragment.ListScreenFragment;
import com.fendevo.android.core.ui.screens.SearchScreen;
import com.fendevo.android.core.utils.InfiniteScrollListener;

import java.util.List;

/**
 * Search over all menus. The next page loads when the end of the list shows; a result opens its
 * detail screen.
 */
public class SearchFragment extends ListScreenFragment<SearchResult, SearchScreen, ResultPresenter<SearchScreen>> implements SearchScreen {

    private SearchResultAdapter<SearchResultAdapter.ViewHolder> mAdapter;

    @Override
    public ResultPresenter<SearchScreen> createPresenter() {
        return new SearchPresenter(DataProviderHolder.getInstance().get(SearchProvider.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    protected ListAdapter createAdapter() {
        return mAdapter = SearchResultAdapter.defaultAdapter(getActivity(), new SearchResultAdapter.ViewHolderStyling());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnScrollListener(new InfiniteScrollListener() {
            @Override
            public void onLoadMore() {
                // InfiniteScrollListener fires only when the list has at least one row, so
                // getCount() - 1 is never negative; that last row's content is what the next page
                // continues from.
                getPresenter().loadMore(mAdapter.getRowContent(mAdapter.getCount() - 1));
            }
        });
    }

    @Override
    public String getTitle() {
        return getString(R.string.search_title);
    }

    @Override
    public void setContent(List<SearchResult> results) {
        mAdapter.setContent(results);
    }

    @Override
    public void addMoreContent(List<SearchResult> moreContent) {
        mAdapter.addMoreContent(moreContent);
    }

    @Override
    public void showLoadingMore(boolean loadingMore) {
        mAdapter.setShowLoadMore(loadingMore);
    }

    @Override
    public void showSearchNotStartedYet() {
        // Clears the results and switches to the content view, so neither old results nor a
        // loading state show before the first query.
        mAdapter.setContent(null);
        showContent();
    }

    @Override
    protected void onRowClick(int position) {
        SearchResult result = mAdapter.getRowContent(position);
        // The "load more" row has no result.
        if (result != null) {
            // Both ids are unboxed with intValue, so each result needs a menu id and an object id.
            startFragment(new Intent()
                    .putExtra("incrowd.defines.TYPE", result.getIsa())
                    .putExtra("incrowd.defines.LAYOUT", "_search_detail")
                    .putExtra("incrowd.defines.EXTRA_MENU_ID", result.getMenuId().intValue())
                    .putExtra("incrowd.defines.EXTRA_ITEM_ID", result.getObjectId().intValue()));
        }
    }
}
