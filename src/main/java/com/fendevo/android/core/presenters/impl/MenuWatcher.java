/*
 * Keeps one Menu current by fetching it again from a MenuProvider each time the provider reports
 * an update, and passes the new menu or any error to a single attached listener. attach registers
 * with the provider and fetches at once. detach unregisters and drops the listener, so a fetch
 * that completes after detach still replaces the stored menu but reaches nobody.
 */
package com.fendevo.android.core.presenters.impl;

import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.Listener;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.model.Menu;

public class MenuWatcher implements Listener {

    public interface MenuWatchListener {
        void onMenuUpdate(Menu menu);
        void onError(IncrowdException ex);
    }

    MenuWatchListener mListener;
    Menu mMenu;
    MenuProvider mMenuProvider;

    public MenuWatcher(MenuProvider menuProvider, Menu menu) {
        mMenuProvider = menuProvider;
        mMenu = menu;
    }

    public void attach(MenuWatchListener listener)
    {
        mListener = listener;
        mMenuProvider.addUpdateListener(this);
        updateMenu();
    }

    public void detach()
    {
        mListener = null;
        mMenuProvider.removeUpdateListener(this);
    }

    public Menu getMenu() {
        return mMenu;
    }

    public void setMenu(Menu menu)
    {
        // The menu is stored even when no listener is attached, so getMenu returns the latest
        // fetched value after detach.
        mMenu = menu;

        if (mListener != null) {
            mListener.onMenuUpdate(menu);
        }
    }

    /**
     * Reads the object id of the current mMenu, so the constructor's menu must be non-null. Each
     * successful fetch replaces mMenu, and later fetches then use the new menu's id.
     */
    public void updateMenu()
    {
        //todo: handle progress?

        mMenuProvider.getMenu(mMenu.getObjectId(), mMenuCallback);
    }

    /**
     * Events
     */

    @Override
    public void onUpdate(DataProvider watchedObject, UpdateArgs args) {
        updateMenu();
    }

    @Override
    public void onError(DataProvider watchedObject, IncrowdException ex) {
        if (mListener != null) {
            mListener.onError(ex);
        }
    }

    private Callback<Menu> mMenuCallback = new Callback<Menu>() {
        @Override
        public void onSuccess(Menu value) {
            MenuWatcher.this.setMenu(value);
        }

        @Override
        public void onError(IncrowdException ex) {
            if (mListener != null) {
                mListener.onError(ex);
            }
        }
    };
}
