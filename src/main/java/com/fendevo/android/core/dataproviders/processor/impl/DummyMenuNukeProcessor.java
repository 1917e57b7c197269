/*
 * Clears a menu's stored content by type: it fetches the rows for message, event, contact,
 * location or link menus, deletes the attachments of any row that is an Item, then deletes the
 * rows. It opens no transaction of its own. Any other menu type, for example a media stream,
 * returns without deleting anything.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.dataproviders.db.AttachmentFetchRequests;
import com.fendevo.android.core.dataproviders.db.ContactFetchRequests;
import com.fendevo.android.core.dataproviders.db.EventFetchRequests;
import com.fendevo.android.core.dataproviders.db.LinkFetchRequests;
import com.fendevo.android.core.dataproviders.db.LocationFetchRequests;
import com.fendevo.android.core.dataproviders.db.MessageFetchRequests;
import com.fendevo.android.core.dataproviders.processor.MenuNukeProcessor;
import com.fendevo.android.core.model.Base;
import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;

import java.util.List;

/**
 * Deletes the stored rows of a message, event, contact, location or link menu, and the attachments
 * of its items. Runs inside the caller's transaction.
 */
public class DummyMenuNukeProcessor extends BaseProcessor implements MenuNukeProcessor.MessageNukeProcessor, MenuNukeProcessor.EventNukeProcessor,
        MenuNukeProcessor.ContactNukeProcessor, MenuNukeProcessor.LocationNukeProcessor, MenuNukeProcessor.LinkNukeProcessor {

    @Override
    public void nukeMenu(Menu menu) {
        CDICStorage storage = getStorage();
        // menu must not be null, since its id and type are read straight away.
        Integer menuId = menu.getObjectId();
        List<? extends Base> rows;
        // String.valueOf turns a null type into the text "null", which matches no case and ends in
        // the early return, so a switch on null never happens.
        switch (String.valueOf(menu.getType())) {
            case "message":
                rows = MessageFetchRequests.getItemsForMenu(storage, menuId).fetch();
                break;
            case "event":
                rows = EventFetchRequests.getItemsForMenu(storage, menuId).fetch();
                break;
            case "contact":
                rows = ContactFetchRequests.getContactsForMenu(storage, menuId).fetch();
                break;
            case "location":
                rows = LocationFetchRequests.getLocationsForMenu(storage, menuId).fetch();
                break;
            case "link":
                rows = LinkFetchRequests.getLinksForMenu(storage, menuId).fetch();
                break;
            // Unlisted types, media streams among them, leave their rows untouched.
            default:
                return;
        }

        for (Base row : rows) {
            // Only Item rows carry attachments keyed by their object id, so other rows skip this
            // query.
            if (row instanceof Item) {
                storage.delete(AttachmentFetchRequests.getAttachmentsForItemId(storage, row.getObjectId()).fetch());
            }
        }
        // The rows go after their attachments, so no attachment is left pointing at a deleted
        // item.
        storage.delete(rows);
    }
}
