/*
 * Builds the unrun query for all MenuGraphic rows of one menu, matched on menuId, with no ordering
 * applied.
 */
package com.fendevo.android.core.dataproviders.db;

import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.model.MenuGraphic;

public class MenuGraphicFetchRequests {

    public static CDICStorage.FetchRequest<MenuGraphic> getGraphicsForId(CDICStorage storage, Integer menuId) {
        return storage.fetchRequest(MenuGraphic.class).where("menuId", menuId);
    }
}
