/*
 * Presenter of one item's detail screen: title, menu and item to show, plus social count loading
 * and marking as opened.
 */
package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.ui.screens.ItemDetailScreen;

public interface ItemDetailPresenter<I extends Item> extends Presenter<ItemDetailScreen<I>> {
    String getDisplayTitle();

    Menu getMenu();

    I getItem();

    void getSocialCount();

    void markItemAsOpened();
}
