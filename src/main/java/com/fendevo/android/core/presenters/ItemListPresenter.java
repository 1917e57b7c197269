/*
 * List presenter of the items of one menu, typed by item class, refreshable.
 */
package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.ui.screens.ItemListScreen;

public interface ItemListPresenter<I extends Item> extends Presenter<ItemListScreen<I>>, ListPresenter<I> {
    Menu getMenu();
}
