/*
 * Lists the links of a menu by their titles, using a presenter built from the link provider and
 * the menu. Tapping a row starts the link detail screen with the "_detail" layout. It passes the
 * presenter's menu and the tapped link as serialized extras, which LinkDetailFragment reads back
 * as its arguments.
 */
package com.fendevo.android.core.ui.fragment.link;

import android.content.Intent;
import android.widget.ListAdapter;

import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.LinkProvider;
import com.fendevo.android.core.model.Link;
import com.fendevo.android.core.presenters.LinkListPresenter;
import com.fendevo.android.core.presenters.impl.LinkListPresenterImpl;
import com.fendevo.android.core.ui.adapters.TitleAdapter;
import com.fendevo.android.core.ui.fragment.ListScreenFragment;
import com.fendevo.android.core.ui.screens.LinkListScreen;

import java.util.List;

/**
 * Links of a menu. A row opens the link's detail screen.
 */
public class LinkListFragment extends ListScreenFragment<Link, LinkListScreen, LinkListPresenter> implements LinkListScreen {

    private TitleAdapter<Link> mAdapter;

    @Override
    public LinkListPresenter createPresenter() {
        return new LinkListPresenterImpl(DataProviderHolder.getInstance().get(LinkProvider.class), getMenu());
    }

    @Override
    protected ListAdapter createAdapter() {
        // Kept in a field so setContent and onRowClick can reach the rows; each row shows the
        // link's title.
        return mAdapter = new TitleAdapter<>(getActivity(), Link::getTitle);
    }

    @Override
    public void setContent(List<Link> links) {
        mAdapter.setContent(links);
    }

    @Override
    protected void onRowClick(int position) {
        // The adapter's item at the tapped position is the Link that the detail screen shows.
        startFragment(new Intent()
                .putExtra("incrowd.defines.TYPE", "link")
                .putExtra("incrowd.defines.LAYOUT", "_detail")
                .putExtra("incrowd.defines.EXTRA_MENU", getPresenter().getMenu())
                .putExtra("incrowd.defines.EXTRA_ITEM", mAdapter.getItem(position)));
    }
}
