/*
 * A result screen that can also show the state before any search has run.
 */
package com.fendevo.android.core.ui.screens;

public interface SearchScreen extends ResultScreen {
    void showSearchNotStartedYet();
}
