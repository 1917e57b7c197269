/*
 * Presenter of a search result screen that loads the page after a given last result.
 */
package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.SearchResult;
import com.fendevo.android.core.ui.screens.ResultScreen;

public interface ResultPresenter<S extends ResultScreen> extends Presenter<S> {
    void loadMore(SearchResult lastItem);
}
