/*
 * Shows one link that is known only by its menu id and item id. On attach it fetches the menu from
 * the MenuProvider and asks the LinkProvider to load the link. The link arrives through onUpdate
 * as ObjectUpdatedArgs and is shown only if its id matches. mIsUpdating is set once the link load
 * is requested; while it is set, handleError drops errors. A matching link, a menu failure or a
 * provider error clears it.
 */
package com.fendevo.android.core.presenters.impl;

import com.welvodex.android.cdac.utils.Reflector;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.LinkProvider;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.dataproviders.ObjectUpdatedArgs;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.model.Link;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.ui.screens.LinkDetailScreen;

public class LinkSearchDetailPresenter extends LinkDetailPresenterImpl {

    private final int mMenuId;
    private final int mItemId;
    private final MenuProvider mMenuProvider;
    private boolean mIsUpdating = false;

    public LinkSearchDetailPresenter(MenuProvider menuProvider, LinkProvider linkProvider, int menuId, int itemId) {
        // The menu and link start as null, so the base attach shows only loading.
        super(linkProvider, null, null);
        mMenuProvider = menuProvider;
        mMenuId = menuId;
        mItemId = itemId;
    }

    @Override
    public void attachScreen(LinkDetailScreen screen) {
        super.attachScreen(screen);

        // The menu load and the link load run side by side without waiting for each other.
        if (getMenu() == null) {
            loadMenu();
        }
        if (getLink() == null) {
            showLoading();
            reloadContent();
        }
    }

    @Override
    protected void reloadContent() {
        // The result comes back through onUpdate, not through a callback.
        getProvider().loadLink(mMenuId, mItemId);
        mIsUpdating = true;
    }

    @Override
    public void onUpdate(DataProvider provider, UpdateArgs updateArgs) {
        // Updates from any other provider are ignored.
        if (provider != getProvider()) {
            return;
        }
        ObjectUpdatedArgs objectUpdatedArgs = Reflector.as(updateArgs, ObjectUpdatedArgs.class);
        if (objectUpdatedArgs != null) {
            // Example: with mItemId 7, an update for link 7 clears the flag and is passed to
            // setContent, while link 8 is skipped.
            if (mItemId == ((Link) objectUpdatedArgs.get()).getObjectId()) {
                mIsUpdating = false;
                setContent((Link) objectUpdatedArgs.get());
            }
        }
    }

    @Override
    public void handleError(IncrowdException error) {
        // Errors during the pending link load are swallowed, so the loading state stays.
        if (mIsUpdating) {
            return;
        }
        super.handleError(error);
    }

    protected void loadMenu() {
        mMenuProvider.getMenu(mMenuId, new Callback<Menu>() {

            @Override
            public void onSuccess(Menu result) {
                // Only stores the menu; the link is shown through onUpdate whether or not the menu
                // has arrived.
                setMenu(result);
            }

            @Override
            public void onError(IncrowdException error) {
                // Cleared first so that the handleError call below takes effect.
                mIsUpdating = false;
                handleError(new IncrowdException(30, "Unable to load menu..."));
            }
        });
    }

    @Override
    public void onError(DataProvider provider, IncrowdException error) {
        // Cleared before delegating, so errors handled afterwards are not swallowed.
        mIsUpdating = false;
        super.onError(provider, error);
    }
}
