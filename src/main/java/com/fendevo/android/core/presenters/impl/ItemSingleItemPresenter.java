/*
 * Shows the single item of a given menu, starting possibly without an item. If it is attached with
 * no item, it shows loading and asks the provider to load new items for the menu. reloadContent
 * then fetches the menu's single item through the inherited callback. mIsUpdating covers that
 * refresh: while it is set, null content and errors are ignored. Any provider update or error
 * clears it.
 */
package com.fendevo.android.core.presenters.impl;

import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.ItemProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.ui.screens.ItemDetailScreen;

public class ItemSingleItemPresenter<ItemType extends Item, ProviderType extends ItemProvider<ItemType>> extends ItemDetailPresenterImpl<ItemType, ProviderType> {

    /**
     * True between updateMenu's request and the next provider update or error.
     */
    private boolean mIsUpdating = false;

    /**
     * Default constructor
     *
     * @param itemProvider The {@link DataProvider} for the items
     * @param menu         The {@link Menu} the presenter has to listen to
     */
    public ItemSingleItemPresenter(ProviderType itemProvider, Menu menu, ItemType item) {
        super(itemProvider, menu, item);
    }

    @Override
    public void attachScreen(ItemDetailScreen<ItemType> screen) {
        super.attachScreen(screen);
        if (getItem() == null) {
            showLoading();
            // Only the loading state is shown here, because the item arrives later.
            updateMenu();
        }
    }

    protected void updateMenu() {
        // Needs a non-null menu, which comes from the constructor.
        getItemProvider().loadNewItemsForMenu(getMenu().getObjectId());
        mIsUpdating = true;
    }

    @Override
    protected void reloadContent() {
        // With no item yet, the provider is asked for the menu's single item; with an item, the
        // base reload path is used.
        if (getItem() == null) {
            getItemProvider().getSingleItemMenu(getMenu().getObjectId(), mGetItemCallback);
        } else {
            super.reloadContent();
        }
    }

    @Override
    public void setContent(ItemType item) {
        if (item == null) {
            // A null item that arrives during the refresh is dropped, so the loading state stays;
            // once the flag is clear, null is passed on.
            if (mIsUpdating) {
                return;
            }

        }
        super.setContent(item);
    }

    @Override
    public void onUpdate(DataProvider provider, UpdateArgs args) {
        // Cleared before the base handling, so content or errors it produces are not filtered.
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
