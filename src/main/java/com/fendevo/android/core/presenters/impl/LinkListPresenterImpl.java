/*
 * Lists the links of a menu and keeps the list in step with that menu. A MenuWatcher holds the
 * menu and, while a screen is attached, reports menu changes. When the menu says it should update
 * and no update is running, a fresh load is requested from the LinkProvider. Stored links are read
 * through getLinksForMenu with this presenter as the callback, and the result is set as content
 * and then shown.
 */
package com.fendevo.android.core.presenters.impl;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.LinkProvider;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Link;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.LinkListPresenter;
import com.fendevo.android.core.ui.screens.LinkListScreen;

import java.util.List;

public class LinkListPresenterImpl extends BaseListContentPresenter<Link, LinkListScreen> implements LinkListPresenter, Callback<List<Link>>, MenuWatcher.MenuWatchListener{
    
    /**
     * Source of the menu for getMenu; it is attached and detached together with the screen.
     */
    MenuWatcher mMenuWatcher;
    LinkProvider mLinkProvider;

    public LinkListPresenterImpl(MenuProvider menuProvider, LinkProvider linkProvider, Menu menu) {
        super();
        mMenuWatcher = new MenuWatcher(menuProvider, menu);
        mLinkProvider = linkProvider;
        registerProviderForUpdates(mLinkProvider);
    }

    public LinkListPresenterImpl(LinkProvider linkProvider, Menu menu) {
        // Uses the MenuProvider registered in the shared DataProviderHolder.
        this(DataProviderHolder.getInstance().get(MenuProvider.class), linkProvider, menu);
    }

    @Override
    public void attachScreen(LinkListScreen screen) {
        super.attachScreen(screen);
        // Watching starts only after the base attach has finished, and it stops in detachScreen.
        mMenuWatcher.attach(this);
    }

    @Override
    public void detachScreen() {
        super.detachScreen();
        mMenuWatcher.detach();
    }

    @Override
    protected void updateContent(boolean backgroundUpdate) {
        super.updateContent(backgroundUpdate);
        // The base method runs first, and then the provider is asked to load the menu's links.
        mLinkProvider.loadLinksForMenu(getMenu().getObjectId());
    }

    @Override
    protected void reloadContent() {
        mLinkProvider.getLinksForMenu(getMenu().getObjectId(), this);
    }

    @Override
    public Menu getMenu() {
        return mMenuWatcher.getMenu();
    }

    @Override
    public void onSuccess(List<Link> result) {
        // Content is set before showContent so that the screen shows the new list.
        setContent(CollectionUtils.nullSafe(result));
        showContent();
    }

    @Override
    public void onError(IncrowdException error) {
        handleError(error);
    }

    @Override
    public void onMenuUpdate(Menu menu) {
        // A menu change starts an update only when none is running; hasContent() is passed as
        // backgroundUpdate, so it is true when links are already shown.
        if (!isUpdating() && menu.shouldUpdateMenu()) {
            updateContent(hasContent());
        }
    }
}
