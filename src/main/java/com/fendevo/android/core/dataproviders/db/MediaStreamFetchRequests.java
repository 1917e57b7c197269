/*
 * Builds unrun queries over media items, their attachments and the gap rows between items. The
 * item and gap queries for a menu are scoped by menuId, while the by-id and attachment queries are
 * not. getTopItemForMenu is built on getItemsForMenu, so both share the same newest-first order.
 */
package com.fendevo.android.core.dataproviders.db;

import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.model.MediaAttachment;
import com.fendevo.android.core.model.MediaItem;
import com.fendevo.android.core.model.MediaItemGap;

/**
 * Media items are ordered by id: a higher id is a newer post.
 */
public class MediaStreamFetchRequests {

    /**
     * A gap row's objectId holds the id of the item it follows, and it is matched together with
     * menuId.
     */
    public static CDICStorage.FetchRequest<MediaItemGap> getGapForId(CDICStorage storage, int menuId, int afterId) {
        return storage.fetchRequest(MediaItemGap.class).where("menuId", menuId).where("objectId", afterId);
    }

    public static CDICStorage.FetchRequest<MediaItemGap> getGapsForMenu(CDICStorage storage, Integer menuId) {
        return storage.fetchRequest(MediaItemGap.class).where("menuId", menuId);
    }

    public static CDICStorage.FetchRequest<MediaItem> getTopItemForMenu(CDICStorage storage, Integer menuId) {
        // Keeps only the first row of the newest-first list, the item with the highest id; a menu
        // with no items gives none.
        return getItemsForMenu(storage, menuId).limit(1);
    }

    public static CDICStorage.FetchRequest<MediaItem> getItemsForMenu(CDICStorage storage, Integer menuId) {
        // Descending objectId puts the newest first: stored ids 2, 7 and 5 come out as 7, 5, 2.
        return storage.fetchRequest(MediaItem.class).where("menuId", menuId).orderBy("objectId", false);
    }

    public static CDICStorage.FetchRequest<MediaItem> getItemForId(CDICStorage storage, Integer id) {
        return storage.fetchRequest(MediaItem.class).where("objectId", id);
    }

    public static CDICStorage.FetchRequest<MediaAttachment> getAttachmentsForItem(CDICStorage storage, Integer itemId) {
        // Matched on itemId alone, with no menu filter.
        return storage.fetchRequest(MediaAttachment.class).where("itemId", itemId);
    }
}
