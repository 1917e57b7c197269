/*
 * Holds the Menu or the Item the social screen was opened for. Each constructor sets only one of
 * them and leaves the other null, and the package-private constructors keep creation within this
 * package.
 */
package com.fendevo.android.core.ui.fragment.social;

import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.impl.BasePresenter;

public class SocialWebviewPresenter extends BasePresenter<SocialWebviewScreen> {
    private Menu menu;
    private Item item;

    SocialWebviewPresenter(Menu menu) {
        this.menu = menu;
    }

    SocialWebviewPresenter(Item item) {
        this.item = item;
    }

    public Menu getMenu() {
        return menu;
    }

    public Item getItem() {
        return item;
    }
}
