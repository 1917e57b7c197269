/*
 * Lists the menus from the shared menu provider through MenuListPresenterImpl, with each menu's
 * display title in a TitleAdapter. A tap starts a fragment whose extras are the menu's type, its
 * layout and the menu itself.
 */
package com.fendevo.android.core.ui.fragment;

import android.content.Intent;
import android.widget.ListAdapter;

import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.MenuListPresenter;
import com.fendevo.android.core.presenters.impl.MenuListPresenterImpl;
import com.fendevo.android.core.ui.adapters.TitleAdapter;
import com.fendevo.android.core.ui.screens.MenuListScreen;

import java.util.List;

/**
 * First screen of the content activity: the server's menus. A row opens its menu.
 */
public class HomeFragment extends ListScreenFragment<Menu, MenuListScreen, MenuListPresenter> implements MenuListScreen {

    private TitleAdapter<Menu> mAdapter;

    @Override
    public MenuListPresenter createPresenter() {
        // No second provider is given, so only the menu provider is registered for updates.
        return new MenuListPresenterImpl(DataProviderHolder.getInstance().get(MenuProvider.class), null);
    }

    @Override
    protected ListAdapter createAdapter() {
        // The adapter is also kept in a typed field so setContent and onRowClick can call
        // TitleAdapter methods. The base class calls this only once.
        return mAdapter = new TitleAdapter<>(getActivity(), Menu::getDisplayTitle);
    }

    @Override
    public void setContent(List<Menu> menus) {
        mAdapter.setContent(menus);
    }

    @Override
    protected void onRowClick(int position) {
        Menu menu = mAdapter.getItem(position);
        // The type and the layout are copied out of the menu, and the whole menu goes along as a
        // serializable extra.
        startFragment(new Intent()
                .putExtra("incrowd.defines.TYPE", menu.getType())
                .putExtra("incrowd.defines.LAYOUT", menu.getLayout())
                .putExtra("incrowd.defines.EXTRA_MENU", menu));
    }
}
