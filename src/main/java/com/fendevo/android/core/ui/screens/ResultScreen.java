/*
 * Shows search results, appends further pages and shows or hides a loading-more state.
 */
package com.fendevo.android.core.ui.screens;

import com.fendevo.android.core.model.SearchResult;

import java.util.List;

public interface ResultScreen extends ContentScreen<List<SearchResult>> {
    void showLoadingMore(boolean loadingMore);

    void addMoreContent(List<SearchResult> moreContent);
}
