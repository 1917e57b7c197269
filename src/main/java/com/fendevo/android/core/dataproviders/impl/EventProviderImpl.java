/*
 * Event provider: ItemProviderImpl does the work, and this class plugs in the EventFetchRequests
 * queries for a menu's events and for one event.
 */
package com.fendevo.android.core.dataproviders.impl;

import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.dataproviders.EventProvider;
import com.fendevo.android.core.dataproviders.db.EventFetchRequests;
import com.fendevo.android.core.model.Event;

public class EventProviderImpl extends ItemProviderImpl<Event> implements EventProvider {

    public EventProviderImpl() {
        super("event");
    }

    @Override
    protected CDICStorage.FetchRequest<Event> itemsForMenu(CDICStorage storage, Integer menuId) {
        // A menu's events come earliest first, with ties on date ordered by objectId.
        return EventFetchRequests.getItemsForMenu(storage, menuId);
    }

    @Override
    protected CDICStorage.FetchRequest<Event> item(CDICStorage storage, Integer itemId) {
        return EventFetchRequests.getItem(storage, itemId);
    }
}
