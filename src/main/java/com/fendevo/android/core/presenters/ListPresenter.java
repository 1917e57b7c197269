/*
 * Refresh contract shared by list presenters; M is the element type.
 */
package com.fendevo.android.core.presenters;

public interface ListPresenter<M> {
    void onRefresh();
}
