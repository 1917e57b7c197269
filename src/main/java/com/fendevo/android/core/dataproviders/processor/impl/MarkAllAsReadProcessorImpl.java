/*
 * Marks every stored message and event as read in one transaction. After committing, it tells
 * UnreadProvider the unread list is now empty and tells the message and event providers to
 * refresh. It does nothing while stopped.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.dataproviders.EventProvider;
import com.fendevo.android.core.dataproviders.MessageProvider;
import com.fendevo.android.core.dataproviders.UnreadProvider;
import com.fendevo.android.core.dataproviders.processor.MarkAllAsReadProcessor;
import com.fendevo.android.core.model.Event;
import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Marks every stored message and event as read, then empties the unread list and refreshes the
 * item lists.
 */
public class MarkAllAsReadProcessorImpl extends BaseProcessor implements MarkAllAsReadProcessor {

    @Override
    public void processMarkAllAsRead() {
        // Stopped processors hold a null storage, so this guard keeps the store calls below from
        // running without it.
        if (!isStarted()) {
            return;
        }

        CDICStorage storage = getStorage();
        // All flag changes are saved together, so either every item is updated or none is.
        storage.beginTransaction();

        List<Item> items = new ArrayList<>();
        items.addAll(storage.fetchRequest(Message.class).fetch());
        items.addAll(storage.fetchRequest(Event.class).fetch());
        for (Item item : items) {
            // Only the third flag argument is set to true; the modified and opened values are
            // written back unchanged.
            item.updateFlags(item.getFlagsModified(), item.getFlagOpened(), true);
        }
        storage.save(items);

        // The transaction is marked successful only after save returns; endTransaction then
        // commits it.
        storage.setTransactionSuccessful();
        storage.endTransaction();

        // Sent after the commit, so listeners never read half-updated rows. The unread result is
        // built with an empty query, an empty list, 0 and false, which empties the unread list
        // without a new search.
        sendUpdate(new ProcessorUpdate<>(UnreadProvider.class, this, SearchProcessor.resultArgs("", Collections.emptyList(), 0, false)));
        // These updates carry no payload and only prompt the item providers to reload.
        sendUpdate(new ProcessorUpdate<>(MessageProvider.class, this));
        sendUpdate(new ProcessorUpdate<>(EventProvider.class, this));
    }
}
