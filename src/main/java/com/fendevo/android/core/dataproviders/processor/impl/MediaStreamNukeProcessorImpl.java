/*
 * Removes everything stored for one media stream menu: each item's attachments, then the items,
 * then the menu's gap markers, all through the storage of BaseProcessor.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.dataproviders.db.MediaStreamFetchRequests;
import com.fendevo.android.core.dataproviders.processor.MenuNukeProcessor;
import com.fendevo.android.core.model.MediaItem;
import com.fendevo.android.core.model.Menu;

import java.util.List;

/**
 * Deletes a media stream menu's items, their attachments and its gaps, inside the caller's
 * transaction.
 */
public class MediaStreamNukeProcessorImpl extends BaseProcessor implements MenuNukeProcessor.MediaStreamNukeProcessor {

    @Override
    public void nukeMenu(Menu menu) {
        CDICStorage storage = getStorage();
        List<MediaItem> items = MediaStreamFetchRequests.getItemsForMenu(storage, menu.getObjectId()).fetch();
        for (MediaItem item : items) {
            // Attachments are fetched and deleted per item, before the items themselves are
            // removed.
            storage.delete(MediaStreamFetchRequests.getAttachmentsForItem(storage, item.getObjectId()).fetch());
        }
        storage.delete(items);
        // Gaps are queried by menu, not by item, so one query clears them all.
        storage.delete(MediaStreamFetchRequests.getGapsForMenu(storage, menu.getObjectId()).fetch());
    }
}
