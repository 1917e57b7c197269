/*
 * Builds unrun Message queries by a set of ids, by menu, or by one id.
 */
package com.fendevo.android.core.dataproviders.db;

import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.model.Message;

import java.util.Set;

public class MessageFetchRequests {

    public static CDICStorage.FetchRequest<Message> getItemsForIds(Set<Integer> ids, CDICStorage storage) {
        // whereIn matches any objectId in the set, with no ordering applied.
        return storage.fetchRequest(Message.class).whereIn("objectId", ids);
    }

    /**
     * Newest first.
     */
    public static CDICStorage.FetchRequest<Message> getItemsForMenu(CDICStorage storage, Integer menuId) {
        // Descending objectId breaks ties on publishDate, so of two messages published at the same
        // moment the higher id comes first.
        return storage.fetchRequest(Message.class).where("menuId", menuId).orderBy("publishDate", false).orderBy("objectId", false);
    }

    public static CDICStorage.FetchRequest<Message> getItem(CDICStorage storage, Integer itemId) {
        return storage.fetchRequest(Message.class).where("objectId", itemId);
    }
}
