package com.fendevo.android.core.utils;

import android.widget.AbsListView;

/**
 * Calls onLoadMore when the end of the list comes into view, once per arrival there and again
 * when the list grows while its end is visible.
 */
public abstract class InfiniteScrollListener implements AbsListView.OnScrollListener {

    private boolean mAtEnd = false;
    private int mLastTotal = 0;

    public InfiniteScrollListener() {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        boolean load = atEnd && (!mAtEnd || totalItemCount != mLastTotal);
        mAtEnd = atEnd;
        mLastTotal = totalItemCount;
        if (load) {
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
