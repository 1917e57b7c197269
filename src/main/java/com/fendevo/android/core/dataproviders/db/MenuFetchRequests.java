/*
 * Builds unrun Menu queries: every menu in ascending objectId order, or the menu with one id.
 */
package com.fendevo.android.core.dataproviders.db;

import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.model.Menu;

public class MenuFetchRequests {

    public static CDICStorage.FetchRequest<Menu> getAllMenus(CDICStorage storage) {
        return storage.fetchRequest(Menu.class).orderBy("objectId", true);
    }

    public static CDICStorage.FetchRequest<Menu> getMenu(CDICStorage storage, Integer id) {
        return storage.fetchRequest(Menu.class).where("objectId", id);
    }
}
