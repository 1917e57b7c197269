/*
 * Builds unrun Link queries by a set of ids, by menu, or by one id; callers run them with fetch.
 */
package com.fendevo.android.core.dataproviders.db;

import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.model.Link;

import java.util.Set;

public class LinkFetchRequests {

    /**
     * whereIn matches any objectId in the set, with no ordering applied.
     */
    public static CDICStorage.FetchRequest<Link> getLinksForIds(Set<Integer> ids, CDICStorage storage) {
        return storage.fetchRequest(Link.class).whereIn("objectId", ids);
    }

    public static CDICStorage.FetchRequest<Link> getLinksForMenu(CDICStorage storage, Integer menuId) {
        // Ascending objectId gives a menu's links a fixed order.
        return storage.fetchRequest(Link.class).where("menuId", menuId).orderBy("objectId", true);
    }

    public static CDICStorage.FetchRequest<Link> getLink(CDICStorage storage, Integer id) {
        return storage.fetchRequest(Link.class).where("objectId", id);
    }
}
