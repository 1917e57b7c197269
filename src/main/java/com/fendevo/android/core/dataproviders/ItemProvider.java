package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.model.Item;

import java.util.List;

public interface ItemProvider<T extends Item> extends DataProvider {
    void getItemsForMenu(Integer menuId, Callback<List<T>> callback);

    void loadNewItemsForMenu(Integer menuId);

    /**
     * Loads the page after lastItemId, the last item of the menu that says more are available.
     */
    void loadNewItemsForMenu(Integer menuId, Integer lastItemId);

    void syncItemFlagsForMenu(Integer menuId);

    void getItem(Integer itemId, Callback<T> callback);

    void loadItem(int menuId, int itemId);

    void getSingleItemMenu(Integer menuId, Callback<T> callback);

    void updateItemSocialCount(Integer menuId, Integer itemId);

    void markItemAsOpened(Integer menuId, Integer itemId);
}
