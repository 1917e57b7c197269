package com.fendevo.android.core.presenters.impl;

import com.fendevo.android.core.dataproviders.ExtrasProvider;
import com.fendevo.android.core.model.Extras;
import com.fendevo.android.core.model.ExtrasDefinition;
import com.fendevo.android.core.ui.screens.ExtrasDetailScreen;

/**
 * Extras detail presenter created from a menu id and an object id. While the object is not stored,
 * the menu's entries and definitions are loaded, and the provider's update reloads it by id.
 */
public class ExtrasSearchDetailPresenter<E extends Extras, ED extends ExtrasDefinition> extends ExtrasDetailPresenterImpl<E, ED> {

    private final int mMenuId;
    private final int mObjectId;

    public ExtrasSearchDetailPresenter(ExtrasProvider<E, ED> provider, int menuId, int objectId) {
        super(provider, null);
        mMenuId = menuId;
        mObjectId = objectId;
    }

    @Override
    public void attachScreen(ExtrasDetailScreen<E, ED> screen) {
        super.attachScreen(screen);
        if (getExtrasObject() == null) {
            getProvider().loadForMenu(mMenuId);
        }
    }

    @Override
    protected void reloadContent() {
        getProvider().get(mObjectId, mObjectCallback);
    }

    @Override
    protected void setContent(E content) {
        // A null answer means not stored yet; the menu load brings it.
        if (content != null) {
            super.setContent(content);
        }
    }
}
