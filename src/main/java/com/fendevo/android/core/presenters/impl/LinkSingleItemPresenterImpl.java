/*
 * Shows the single link of a given menu, starting possibly without a link. If it is attached with
 * no link, it shows loading and asks the provider to load the menu's links. reloadContent then
 * fetches the single link through the inherited callback. mIsUpdating marks that refresh: null
 * content and errors are ignored while it is set. Any provider update or error clears it.
 */
package com.fendevo.android.core.presenters.impl;

import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.LinkProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.model.Link;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.ui.screens.LinkDetailScreen;

public class LinkSingleItemPresenterImpl extends LinkDetailPresenterImpl {

    /**
     * True from updateMenu's request until the next provider update or error.
     */
    private boolean mIsUpdating = false;

    /**
     * Default constructor
     *
     * @param provider The {@link LinkProvider} for the items
     * @param menu     The {@link Menu} the presenter has to listen to
     */
    public LinkSingleItemPresenterImpl(LinkProvider provider, Menu menu, Link link) {
        super(provider, menu, link);
    }

    @Override
    public void attachScreen(LinkDetailScreen screen) {
        super.attachScreen(screen);
        if (getLink() == null) {
            showLoading();
            updateMenu();
        }
    }

    protected void updateMenu() {
        // Needs a non-null menu, which comes from the constructor.
        getProvider().loadLinksForMenu(getMenu().getObjectId());
        mIsUpdating = true;
    }

    @Override
    protected void reloadContent() {
        // With no link yet, the provider is asked for the menu's single link; otherwise the base
        // reload for the known link runs.
        if (getLink() == null) {
            getProvider().getSingleItemMenu(getMenu().getObjectId(), mGetLinkCallback);
        } else {
            super.reloadContent();
        }
    }

    @Override
    public void setContent(Link link) {
        // Only a null link that arrives during the refresh is dropped; example: a null link is
        // passed on once mIsUpdating is false, and a non-null link is always passed on.
        if (!mIsUpdating || link != null) {
            super.setContent(link);
        }
    }

    @Override
    public void onUpdate(DataProvider provider, UpdateArgs args) {
        // Cleared before the base handling, so the reload it triggers is not filtered.
        mIsUpdating = false;
        super.onUpdate(provider, args);
    }

    @Override
    public void onError(DataProvider provider, IncrowdException error) {
        mIsUpdating = false;
        super.onError(provider, error);
    }

    @Override
    public void handleError(IncrowdException error) {
        if (mIsUpdating) {
            return;
        }
        super.handleError(error);
    }
}
