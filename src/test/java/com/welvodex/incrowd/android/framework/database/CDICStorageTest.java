/*
 * Robolectric tests of CDICStorage, a database-backed object store, run against real model
 * classes. They cover lookup by key, updating on a second save, deleting by key, transaction
 * rollback, a two-field key and fetchRequest filters. Each test gets a fresh store in setUp that
 * tearDown closes. The event and mediaItem helpers build objects with fixed values, so only the
 * fields a test cares about vary.
 */
package com.welvodex.incrowd.android.framework.database;

import android.app.Application;

import com.fendevo.android.core.model.Event;
import com.fendevo.android.core.model.MediaItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The store's rules through real model classes, on a plain Application so that only the store runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CDICStorageTest {

    private CDICStorage mStorage;

    @Before
    public void setUp() {
        // A fixed database file name; the store is closed after each test by tearDown.
        mStorage = new CDICStorage(RuntimeEnvironment.getApplication(), "store-test.db", 0, "unused");
    }

    @After
    public void tearDown() {
        mStorage.closeStorage();
    }

    /**
     * Builds an Event with fixed values apart from id, menu id, title and date; the date may be
     * null to test a null column.
     */
    private static Event event(int id, int menuId, String title, Date date) {
        Event event = new Event();
        event.updateEvent(id, new Date(2000L), new Date(1000L), 3, menuId, new Date(3000L), 2, 1, 0, true, title, "<p>body</p>",
                true, false, null, 4, null, true, false, Arrays.asList(3, 7), "hash", date);
        return event;
    }

    /**
     * Builds a MediaItem that varies only in object id, menu id and message; the message may be
     * null when only the key matters.
     */
    private static MediaItem mediaItem(int id, int menuId, String message) {
        MediaItem item = new MediaItem();
        item.updateItem(id, null, new Date(1000L), menuId, message, 5, true, 9, "user", "alias", false);
        return item;
    }

    /**
     * Fetches the events whose objectId equals id, used to check that one key maps to at most one
     * row.
     */
    private List<Event> eventsWithId(int id) {
        return mStorage.fetchRequest(Event.class).where("objectId", id).fetch();
    }

    @Test
    public void savedObjectComesBackByKeyAndSecondSaveUpdates() {
        // The first event comes from getEntityInstance rather than new, so both ways of making a
        // saved object are covered.
        Event event = mStorage.getEntityInstance(Event.class);
        event.updateEvent(7, new Date(2000L), new Date(1000L), 3, 5, new Date(3000L), 2, 1, 0, true, "First", "<p>body</p>",
                true, false, null, 4, null, true, false, Arrays.asList(3, 7), "hash", new Date(4000L));
        mStorage.save(event);
        mStorage.save(event(8, 5, "Other", null));

        List<Event> found = eventsWithId(7);
        assertEquals(1, found.size());
        Event loaded = found.get(0);
        // The loaded object must equal the saved one and keep its dates, booleans, a null Boolean
        // and the category list.
        assertEquals(event, loaded);
        assertEquals("First", loaded.getTitle());
        assertEquals(Integer.valueOf(5), loaded.getMenuId());
        assertEquals(new Date(4000L), loaded.getDate());
        assertEquals(new Date(1000L), loaded.getCreatedDate());
        assertEquals(Boolean.TRUE, loaded.wasPush());
        assertNull(loaded.isFeedbackVoteEnabled());
        assertEquals(Arrays.asList(3, 7), loaded.getCategories());
        // A date saved as null reads back as null.
        assertNull(eventsWithId(8).get(0).getDate());

        // Saving id 7 again replaces its row: still one row for id 7, titled Second with a null
        // date, and two events in total.
        mStorage.save(event(7, 5, "Second", null));
        found = eventsWithId(7);
        assertEquals(1, found.size());
        assertEquals("Second", found.get(0).getTitle());
        assertNull(found.get(0).getDate());
        assertEquals(2, mStorage.fetchRequest(Event.class).fetch().size());
    }

    @Test
    public void deleteRemovesOnlyThatObject() {
        mStorage.save(Arrays.asList(event(1, 5, "a", null), event(2, 5, "b", null), event(3, 5, "c", null)));

        // Deletion matches by key only, since this object differs in menu id and title yet removes
        // event 2; null, alone or inside a list, is ignored.
        mStorage.delete(event(2, 99, "other values, same key", null));
        mStorage.delete((Object) null);
        mStorage.delete(Arrays.asList(event(3, 5, "c", null), null));

        List<Event> left = mStorage.fetchRequest(Event.class).fetch();
        assertEquals(1, left.size());
        assertEquals(Integer.valueOf(1), left.get(0).getObjectId());
    }

    @Test
    public void transactionNotMarkedSuccessfulLeavesNothingBehind() {
        // The table itself is first created inside the rolled back transaction.
        mStorage.beginTransaction();
        mStorage.save(event(1, 5, "a", null));
        // Ending without setTransactionSuccessful discards the save, leaving no events.
        mStorage.endTransaction();
        assertTrue(mStorage.fetchRequest(Event.class).fetch().isEmpty());

        mStorage.beginTransaction();
        mStorage.save(event(1, 5, "a", null));
        mStorage.setTransactionSuccessful();
        mStorage.endTransaction();
        mStorage.beginTransaction();
        mStorage.delete(event(1, 5, "a", null));
        mStorage.save(event(2, 5, "b", null));
        // This transaction is not marked successful, so both the delete of event 1 and the save of
        // event 2 are undone, leaving only "a".
        mStorage.endTransaction();

        List<Event> all = mStorage.fetchRequest(Event.class).fetch();
        assertEquals(1, all.size());
        assertEquals("a", all.get(0).getTitle());
    }

    @Test
    public void mediaItemKeyIsObjectIdAndMenuId() {
        // Two items share objectId 9 but sit in menus 1 and 2 as separate rows; resaving (9, 1)
        // changes only that row.
        mStorage.save(Arrays.asList(mediaItem(9, 1, "in menu 1"), mediaItem(9, 2, "in menu 2")));
        mStorage.save(mediaItem(9, 1, "changed"));

        List<MediaItem> items = mStorage.fetchRequest(MediaItem.class).where("objectId", 9).orderBy("menuId", true).fetch();
        assertEquals(2, items.size());
        assertEquals("changed", items.get(0).getMessage());
        assertEquals("in menu 2", items.get(1).getMessage());
        assertEquals(Boolean.TRUE, items.get(1).getDidLike());
        assertFalse(items.get(1).isFromCurrentUser());
        assertNull(items.get(1).getModifiedDate());

        // Deleting by the pair (9, 2) leaves only the menu 1 item.
        mStorage.delete(mediaItem(9, 2, null));
        items = mStorage.fetchRequest(MediaItem.class).fetch();
        assertEquals(1, items.size());
        assertEquals(Integer.valueOf(1), items.get(0).getMenuId());
    }

    @Test
    public void fetchRequestFiltersOrdersAndLimits() {
        for (int id = 1; id <= 4; id++) {
            // Menu id is id % 2: ids 2 and 4 go to menu 0, ids 1 and 3 to menu 1; dates are id
            // thousand milliseconds.
            mStorage.save(event(id, id % 2, "e" + id, new Date(id * 1000L)));
        }

        // whereIn on ids 1 to 3, ordered descending, gives three rows with id 3 first.
        List<Event> found = mStorage.fetchRequest(Event.class).whereIn("objectId", Arrays.asList(1, 2, 3)).orderBy("objectId", false).fetch();
        assertEquals(3, found.size());
        assertEquals(Integer.valueOf(3), found.get(0).getObjectId());

        // Chained where calls combine: menu 0 holds ids 2 and 4, and both also pass the flagOpened
        // condition.
        assertEquals(2, mStorage.fetchRequest(Event.class).where("menuId", 0).where("flagOpened", true).fetch().size());
        assertEquals(1, mStorage.fetchRequest(Event.class).orderBy("date", true).limit(1).fetch().size());
        // An empty whereIn list matches nothing rather than everything.
        assertTrue(mStorage.fetchRequest(Event.class).whereIn("objectId", Arrays.<Integer>asList()).fetch().isEmpty());
        // A where with a null value returns no rows.
        assertTrue(mStorage.fetchRequest(Event.class).where("thumbnailHash", null).fetch().isEmpty());
    }
}
