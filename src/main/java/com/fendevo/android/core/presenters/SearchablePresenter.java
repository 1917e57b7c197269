/*
 * Starts a search with a query, or stops it.
 */
package com.fendevo.android.core.presenters;

public interface SearchablePresenter {
    void startSearch(String query);

    void stopSearch();
}
