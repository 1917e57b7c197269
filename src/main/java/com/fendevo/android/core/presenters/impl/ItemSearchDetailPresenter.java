/*
 * Shows one item that is known only by its menu id and item id, so neither the menu nor the item
 * object exists at the start. On attach it asks the MenuProvider for the menu and asks the item
 * provider to load the item. The item does not come back directly: it arrives through onUpdate as
 * ObjectUpdatedArgs and is matched against the stored item id before it is shown. mIsUpdating is
 * set once the item load is requested and is cleared when the matching item arrives, the menu load
 * fails, or the provider reports an error; while it is set, handleError drops errors.
 */
package com.fendevo.android.core.presenters.impl;

import com.welvodex.android.cdac.utils.Reflector;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.ItemProvider;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.dataproviders.ObjectUpdatedArgs;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.ui.screens.ItemDetailScreen;

public class ItemSearchDetailPresenter<ItemType extends Item, ProviderType extends ItemProvider<ItemType>> extends ItemDetailPresenterImpl<ItemType, ProviderType> {

    /**
     * The item id filters provider updates, so only the requested item reaches the screen.
     */
    final int mMenuId;
    final int mItemId;
    MenuProvider mMenuProvider;
    /**
     * True from the item load request until the matching item or an error arrives.
     */
    boolean mIsUpdating;

    public ItemSearchDetailPresenter(MenuProvider menuProvider, ProviderType provider, int menuObjectId, int objectId) {
        // The menu and item start as null, which makes attachScreen fetch both.
        super(provider, null, null);
        mMenuProvider = menuProvider;
        mMenuId = menuObjectId;
        mItemId = objectId;
    }

    @Override
    public void attachScreen(ItemDetailScreen<ItemType> screen) {
        super.attachScreen(screen);

        // The menu load and the item load run independently, and the item request does not wait
        // for the menu.
        if (getMenu() == null) {
            loadMenu();
        }
        if (getItem() == null) {
            showLoading();
            reloadContent();
        }
    }

    @Override
    protected void reloadContent() {
        // No result is returned here; the loaded item comes back through onUpdate from this same
        // provider.
        getItemProvider().loadItem(mMenuId, mItemId);
        mIsUpdating = true;
    }

    @Override
    public void onUpdate(DataProvider provider, UpdateArgs args) {
        // Updates from any other provider are ignored.
        if (provider != getItemProvider()) {
            return;
        }
        ObjectUpdatedArgs objectUpdatedArgs = Reflector.as(args, ObjectUpdatedArgs.class);
        if (objectUpdatedArgs != null) {
            // Example: with mItemId 42, an update carrying item 17 is ignored, and one carrying
            // item 42 clears the flag and is shown.
            if (mItemId == ((Item) objectUpdatedArgs.get()).getObjectId()) {
                mIsUpdating = false;
                setContent((ItemType) objectUpdatedArgs.get());
            }
        }
    }

    @Override
    public void handleError(IncrowdException error) {
        // Errors that arrive while the item load is pending are swallowed, so the loading state
        // stays on screen.
        if (mIsUpdating) {
            return;
        }
        super.handleError(error);
    }

    protected void loadMenu() {
        mMenuProvider.getMenu(mMenuId, new Callback<Menu>() {

            @Override
            public void onSuccess(Menu result) {
                setMenu(result);
                loadOrShowItemContents();
            }

            @Override
            public void onError(IncrowdException error) {
                // The flag is cleared first so that the handleError call below is not swallowed.
                mIsUpdating = false;
                handleError(new IncrowdException(30, "Unable to load menu..."));
            }
        });
    }

    @Override
    public void onError(DataProvider provider, IncrowdException error) {
        // Cleared before delegating, so any error handled afterwards is no longer filtered out.
        mIsUpdating = false;
        super.onError(provider, error);
    }


}
