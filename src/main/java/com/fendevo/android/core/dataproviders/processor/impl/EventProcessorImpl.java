/*
 * Specializes item processing for events by pruning stale data before the shared item pipeline
 * runs. Each processItems call first deletes this menu's stored events that are undated or more
 * than 31 days old. It then drops entries of the same kind from the server response. The remaining
 * entries go to ItemProcessorImpl.processItems, which saves them and notifies EventProvider.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.utils.DateTimeUtils;
import com.fendevo.android.core.api.responsemodels.EventApiResponses;
import com.fendevo.android.core.dataproviders.EventProvider;
import com.fendevo.android.core.dataproviders.ItemProvider;
import com.fendevo.android.core.dataproviders.db.EventFetchRequests;
import com.fendevo.android.core.dataproviders.processor.EventProcessor;
import com.fendevo.android.core.model.Event;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class EventProcessorImpl extends ItemProcessorImpl<Event, EventApiResponses.EventJson> implements EventProcessor {

    @Override
    protected List<Event> getItemsForIds(Set<Integer> ids, CDICStorage storage) {
        return CollectionUtils.nullSafe(EventFetchRequests.getItemsForIds(ids, getStorage()).fetch());
    }

    @Override
    protected Class<? extends ItemProvider> getProvider() {
        return EventProvider.class;
    }

    @Override
    public void processItems(Integer menuId, Integer itemId, List<EventApiResponses.EventJson> response, boolean moreAvailable) {
        if(!isStarted()){
            return;
        }

        // Cleanup old events
        Calendar cal = DateTimeUtils.INSTANCE.getCalendar();
        cal.setTime(new Date());
        // Moves the date back 31 days by lowering the day of month. A lenient Calendar carries an
        // out-of-range day, such as 5 - 31 = -26, into the previous month.
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 31);
        Date thirtyOneDaysAgo = cal.getTime();

        // Remove old events from our db
        List<Event> events = EventFetchRequests.getItemsForMenu(getStorage(), menuId).fetch();
        List<Event> toDeleteItems = new ArrayList<>();
        for(Event event : events){
            if(event.getDate() == null || event.getDate().before(thirtyOneDaysAgo)){
                toDeleteItems.add(event);
            }
        }
        getStorage().delete(toDeleteItems);

        // Remove old events from the server response
        for(int i = response.size() - 1; i >= 0; i--){
            EventApiResponses.EventJson json = response.get(i);
            if(json.date == null || json.date.before(thirtyOneDaysAgo)){
                response.remove(i);
            }
        }

        // itemId is passed on as the base class's lastItemId, the item whose more-available flag
        // gets cleared.
        super.processItems(menuId, itemId, response, moreAvailable);
    }
}
