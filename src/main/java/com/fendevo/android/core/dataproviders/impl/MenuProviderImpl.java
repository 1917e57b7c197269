/*
 * Reads menus with their graphics from the store. getMenu does its store read on the calling
 * thread and posts the outcome, reporting an error when no menu is found or the store is
 * unavailable. getMenus goes through answer() and attaches graphics to every menu.
 */
package com.fendevo.android.core.dataproviders.impl;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.api.MenusGetJob;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.dataproviders.db.MenuFetchRequests;
import com.fendevo.android.core.dataproviders.db.MenuGraphicFetchRequests;
import com.fendevo.android.core.model.Menu;

import java.util.List;

public class MenuProviderImpl extends BaseProvider implements MenuProvider {

    public MenuProviderImpl() {
        super(MenusGetJob.JOB_CALLBACK);
    }

    /**
     * A null menu is passed through, so getMenu can treat "not found" and "no store" the same way.
     */
    private static Menu withGraphics(CDICStorage storage, Menu menu) {
        if (menu != null) {
            menu.setGraphics(MenuGraphicFetchRequests.getGraphicsForId(storage, menu.getObjectId()).fetch());
        }
        return menu;
    }

    @Override
    public void getMenu(Integer menuId, final Callback<Menu> callback) {
        CDICStorage storage = getStorage();
        // Unlike the other getters, this read runs synchronously before posting; a null storage,
        // for example before start or after stop, leads to the error path.
        final Menu menu = (storage != null) ? withGraphics(storage, CollectionUtils.first(MenuFetchRequests.getMenu(storage, menuId).fetch())) : null;
        post(() -> {
            if (menu != null) {
                callback.onSuccess(menu);
            } else {
                // Error 30 is sent both when the menu is missing and when the storage is null.
                callback.onError(new IncrowdException(30, "No menu found..."));
            }
        });
    }

    @Override
    public void getMenus(Callback<List<Menu>> callback) {
        // Each menu is changed in place with one graphics query per menu.
        answer(callback, storage -> {
            List<Menu> menus = MenuFetchRequests.getAllMenus(storage).fetch();
            for (Menu menu : menus) {
                withGraphics(storage, menu);
            }
            return menus;
        });
    }
}
