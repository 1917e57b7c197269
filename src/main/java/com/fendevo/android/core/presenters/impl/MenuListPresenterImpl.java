/*
 * Presents the menu list. reloadContent asks the menu provider for menus and passes this object as
 * the callback. onSuccess hands the menus to the screen and then loads each menu's thumbnail into
 * the image cache. Errors go to the base class's handleError. The constructor always registers the
 * menu provider for updates, and registers the second provider only when it isn't null.
 */
package com.fendevo.android.core.presenters.impl;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.MenuGraphic;
import com.fendevo.android.core.presenters.MenuListPresenter;
import com.fendevo.android.core.ui.screens.MenuListScreen;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Lists all menus. The list reloads on updates of the menu provider and of the optional second
 * provider.
 */
public class MenuListPresenterImpl extends BaseListContentPresenter<Menu, MenuListScreen> implements MenuListPresenter, Callback<List<Menu>> {

    private MenuProvider mMenuProvider;

    public MenuListPresenterImpl(MenuProvider menuProvider, DataProvider contentProvider) {
        super();
        mMenuProvider = menuProvider;
        registerProviderForUpdates(menuProvider);
        if (contentProvider != null) {
            registerProviderForUpdates(contentProvider);
        }
    }

    @Override
    protected void reloadContent() {
        // The presenter is its own Callback, so the answer arrives in onSuccess or onError below.
        mMenuProvider.getMenus(this);
    }

    /**
     * Loads the menu's thumbnail into the image cache, so screens listing the menu show it at once.
     */
    public void preloadMenu(Menu menu) {
        MenuGraphic graphic = menu.getGraphic("thumbnail");
        if (graphic != null) {
            // No listener is passed, because the result isn't used here; the call exists only to
            // fill the cache.
            ImageLoader.getInstance().loadImage(graphic.getUri(), null);
        }
    }

    @Override
    public void onSuccess(List<Menu> menus) {
        // A null list goes through nullSafe before it is set and before the loop reads it. The
        // rows are shown first, and the thumbnails are preloaded only afterwards.
        setContent(CollectionUtils.nullSafe(menus));
        showContent();
        for (Menu menu : CollectionUtils.nullSafe(menus)) {
            preloadMenu(menu);
        }
    }

    @Override
    public void onError(IncrowdException exception) {
        handleError(exception);
    }
}
