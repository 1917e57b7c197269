/*
 * Reuses the search screen's list, paging and row taps, but loads unread items through
 * UnreadPresenterImpl. After the inherited view set-up, it hides the search field and shows the
 * mark all as read button, which calls the presenter directly.
 */
package com.fendevo.android.core.ui.fragment.search;

import android.os.Bundle;
import android.view.View;

import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.UnreadProvider;
import com.fendevo.android.core.presenters.ResultPresenter;
import com.fendevo.android.core.presenters.impl.UnreadPresenterImpl;
import com.fendevo.android.core.ui.screens.SearchScreen;

/**
 * Unread items across menus, shown like search results, with a "mark all as read" button in place
 * of the search field.
 */
public class UnreadFragment extends SearchFragment {

    @Override
    public ResultPresenter<SearchScreen> createPresenter() {
        return new UnreadPresenterImpl(DataProviderHolder.getInstance().get(UnreadProvider.class));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.search_field).setVisibility(View.GONE);
        View markAllAsRead = view.findViewById(R.id.mark_all_read);
        markAllAsRead.setVisibility(View.VISIBLE);
        // The cast holds because createPresenter here always returns an UnreadPresenterImpl.
        markAllAsRead.setOnClickListener(v -> ((UnreadPresenterImpl) getPresenter()).markAllAsRead());
    }

    @Override
    public String getTitle() {
        return getString(R.string.unread_title);
    }
}
