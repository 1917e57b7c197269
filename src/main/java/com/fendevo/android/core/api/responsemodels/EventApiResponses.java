/*
 * Response models for events. EventJson adds a date to the shared item fields. The wrappers carry
 * either a page of events with a moreAvailable flag or a single event.
 */
package com.fendevo.android.core.api.responsemodels;

import com.fendevo.android.core.model.Event;
import com.fendevo.android.core.model.Item;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventApiResponses {

    public static class EventJson extends ItemApiResponses.ItemJson {
        public Date date;

        /**
         * Casts the argument to Event, so passing a plain Item throws ClassCastException. It calls
         * updateEvent instead of updateItem so the date is written along with all item fields. The
         * flags object must be non-null.
         */
        @Override
        public void updateModel(Item item) {
            ((Event) item).updateEvent(id, modifiedDate, createdDate, userId, menuId, publishDate, readCount, weight, status, push,
                    title, content, feedbackReadEnabled, feedbackWriteEnabled, feedbackVoteEnabled, socialCount,
                    flags.modified, flags.opened, flags.read, categories, thumbnailUri(), date);
        }
    }

    public static class EventsGetResponse {
        public List<EventJson> items = new ArrayList<>();
        public boolean moreAvailable;
    }

    public static class EventGetResponse {
        public EventJson item;
    }
}
