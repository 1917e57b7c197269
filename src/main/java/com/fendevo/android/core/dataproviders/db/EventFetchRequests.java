/*
 * Builds unrun Event queries by a set of ids, by menu, or by one id.
 */
package com.fendevo.android.core.dataproviders.db;

import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.model.Event;

import java.util.Set;

public class EventFetchRequests {

    /**
     * whereIn matches any objectId in the set, with no ordering applied.
     */
    public static CDICStorage.FetchRequest<Event> getItemsForIds(Set<Integer> ids, CDICStorage storage) {
        return storage.fetchRequest(Event.class).whereIn("objectId", ids);
    }

    /**
     * By date, earliest first.
     */
    public static CDICStorage.FetchRequest<Event> getItemsForMenu(CDICStorage storage, Integer menuId) {
        // objectId breaks ties between events on the same date, so two events on one day keep the
        // same order on every read.
        return storage.fetchRequest(Event.class).where("menuId", menuId).orderBy("date", true).orderBy("objectId", true);
    }

    public static CDICStorage.FetchRequest<Event> getItem(CDICStorage storage, Integer itemId) {
        return storage.fetchRequest(Event.class).where("objectId", itemId);
    }
}
