/*
 * Drives the app's processors against a real store and reads the results back through the
 * providers and fetch requests. setUp opens a store and sets a valid session for user 7 and
 * whitelabel 3. tearDown clears the session, and AppTestSupport's resetApp closes the store after
 * each test. Processors write at once, but provider updates reach listeners only when the main
 * looper runs, so the tests call idle or answer before checking updates. The shared helpers parse
 * JSON with the app's shared mapper into the API response models that the processors take.
 */
package com.fendevo.android.core.dataproviders;

import android.os.Looper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.utils.JsonParseUtils;
import com.fendevo.android.core.api.responsemodels.MediaStreamResponses;
import com.fendevo.android.core.api.responsemodels.MenuApiResponses;
import com.fendevo.android.core.api.responsemodels.MessageApiResponses;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.db.AttachmentFetchRequests;
import com.fendevo.android.core.dataproviders.db.MenuFetchRequests;
import com.fendevo.android.core.dataproviders.db.MessageFetchRequests;
import com.fendevo.android.core.dataproviders.processor.MediaStreamGetProcessor;
import com.fendevo.android.core.dataproviders.processor.MenusGetProcessor;
import com.fendevo.android.core.dataproviders.processor.MessageProcessor;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.Message;
import com.fendevo.android.core.model.Session;
import com.fendevo.android.core.testing.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Processors on the real LibraryApp and store: what they write, and the updates the providers pass on.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessorsTest extends AppTestSupport {

    /**
     * Message 34 in menu 1 with one PDF attachment. MENU_1 (id 1, a message menu) and MENU_2 (id
     * 2, a link menu) each carry a thumbnail with its own hash.
     */
    private static final String MESSAGE = "{\"id\":34,\"menuId\":1,\"title\":\"Hello\",\"content\":\"<p>Hi</p>\",\"categories\":[],"
            + "\"flags\":{\"opened\":false,\"read\":false},"
            + "\"attachments\":[{\"hash\":\"fedcba9876543210fedcba9876543210\",\"mimeType\":\"application/pdf\",\"filename\":\"a.pdf\"}]}";
    private static final String MENU_1 = "{\"id\":1,\"type\":\"message\",\"layout\":\"list\",\"title\":\"News\","
            + "\"graphics\":{\"thumbnail\":{\"hash\":\"0123456789abcdef0123456789abcdef\",\"mimeType\":\"image/png\",\"filename\":\"n.png\"}}}";
    private static final String MENU_2 = "{\"id\":2,\"type\":\"link\",\"layout\":\"list\",\"title\":\"Links\","
            + "\"graphics\":{\"thumbnail\":{\"hash\":\"abcdef0123456789abcdef0123456789\",\"mimeType\":\"image/png\",\"filename\":\"l.png\"}}}";

    private LibraryApp mApp;

    @Before
    public void setUp() throws Exception {
        mApp = (LibraryApp) RuntimeEnvironment.getApplication();
        // Every test writes into this store, and the menu test reads it directly through the fetch
        // requests.
        mApp.openStorage("processors-test.db", "unused");
        // The media processor takes the user id from this session, as the no-session test shows
        // with its NullPointerException.
        mApp.setSession(json("{\"sessionToken\":\"t\",\"userId\":7,\"whitelabelId\":3,\"valid\":true}", new TypeReference<Session>() {}));
    }

    @After
    public void tearDown() {
        // Cleared so no session carries over into the next test.
        mApp.setSession(null);
    }

    // ---- items

    @Test
    public void processedItemsAreStoredAndReachTheProvidersListeners() throws Exception {
        MessageProvider provider = DataProviderHolder.getInstance().get(MessageProvider.class);
        List<UpdateArgs> updates = record(provider);

        storeMessage();
        // Nothing has arrived yet because the provider posts its update to the main looper; one
        // idle delivers exactly 1.
        assertTrue(updates.isEmpty());
        idle();
        assertEquals(1, updates.size());

        // Provider reads go through callbacks, so answer waits for each result.
        List<Message> stored = answer(callback -> provider.getItemsForMenu(1, callback));
        assertEquals("Hello", stored.get(0).getTitle());
        Message detail = answer(callback -> provider.getItem(34, callback));
        assertEquals("a.pdf", detail.getAttachments().get(0).getFilename());
    }

    @Test
    public void aNewerPageClearsTheMoreFlagOfTheStoredLastItem() throws Exception {
        MessageProcessor processor = DataProcessorHolder.getInstance().get(MessageProcessor.class);
        // The first page stores 34 with its more flag set. The second page is passed 34 as its
        // second argument and brings the newer item 35; afterwards only 35 carries the more flag.
        processor.processItems(1, -1, json("[" + MESSAGE + "]", new TypeReference<List<MessageApiResponses.MessageJson>>() {}), true);
        processor.processItems(1, 34, json("[{\"id\":35,\"menuId\":1,\"title\":\"Newer\"}]", new TypeReference<List<MessageApiResponses.MessageJson>>() {}), true);

        CDICStorage storage = mApp.getStorage();
        assertFalse(first(storage, 34).getMoreAvailable());
        assertTrue(first(storage, 35).getMoreAvailable());

        // A detail whose attachments are null comes through with none.
        idle();
        List<UpdateArgs> updates = record(DataProviderHolder.getInstance().get(MessageProvider.class));
        processor.processItemDetails(1, 35, json("{\"id\":35,\"menuId\":1,\"title\":\"Newer\",\"attachments\":null}", new TypeReference<MessageApiResponses.MessageJson>() {}));
        idle();
        // The detail's update is an ObjectUpdatedArgs carrying the Message, and the JSON's null
        // attachments come through as an empty list, not null.
        assertTrue(((Message) ((ObjectUpdatedArgs) updates.get(0)).get()).getAttachments().isEmpty());
    }

    @Test
    public void aMediaPageWithoutSessionLeavesTheStoreWritable() throws Exception {
        // With no session, the media processor throws a NullPointerException before it can finish
        // its write.
        mApp.setSession(null);
        try {
            DataProcessorHolder.getInstance().get(MediaStreamGetProcessor.class).processMediaItems(8,
                    json("[{\"id\":1,\"menuId\":8,\"message\":\"Hi\"}]", new TypeReference<List<MediaStreamResponses.MediaItemJson>>() {}), false, -1, -1);
            fail();
        } catch (NullPointerException expected) {
            // no session to take the user id from
        }
        // An open transaction would keep another thread from writing.
        Executors.newSingleThreadExecutor().submit(() -> {
            storeMessage();
            return null;
        }).get(10, TimeUnit.SECONDS);
    }

    // ---- menus

    @Test
    public void menuSyncDeletesAMenuThatLeftTheResponseAndNukesItsContent() throws Exception {
        MenusGetProcessor processor = DataProcessorHolder.getInstance().get(MenusGetProcessor.class);
        // Both menus are stored, then message 34 in menu 1 together with its attachment.
        processor.processMenus(menus("[" + MENU_1 + "," + MENU_2 + "]"));
        storeMessage();

        List<Menu> menus = answer(callback -> DataProviderHolder.getInstance().get(MenuProvider.class).getMenus(callback));
        assertEquals(2, menus.size());
        // Menus come back in the order the response gave them, 1 then 2, each with its thumbnail
        // hash.
        assertEquals("0123456789abcdef0123456789abcdef", menus.get(0).getGraphic("thumbnail").getHash());
        assertEquals("abcdef0123456789abcdef0123456789", menus.get(1).getGraphic("thumbnail").getHash());

        // A response without menu 1 deletes that menu, and with it the menu's messages and message
        // 34's attachment rows.
        processor.processMenus(menus("[" + MENU_2 + "]"));

        CDICStorage storage = mApp.getStorage();
        assertNull(CollectionUtils.first(MenuFetchRequests.getMenu(storage, 1).fetch()));
        assertEquals(1, MenuFetchRequests.getAllMenus(storage).fetch().size());
        assertTrue(MessageFetchRequests.getItemsForMenu(storage, 1).fetch().isEmpty());
        assertTrue(AttachmentFetchRequests.getAttachmentsForItemId(storage, 34).fetch().isEmpty());
    }

    // ---- helpers

    private static void storeMessage() throws Exception {
        // The last argument is false here, unlike the paging test.
        DataProcessorHolder.getInstance().get(MessageProcessor.class).processItems(1, -1,
                json("[" + MESSAGE + "]", new TypeReference<List<MessageApiResponses.MessageJson>>() {}), false);
    }

    private static Message first(CDICStorage storage, int id) {
        // Gives the first fetched row, or null when none exists, which is how the menu test checks
        // that menu 1 is gone.
        return CollectionUtils.first(MessageFetchRequests.getItem(storage, id).fetch());
    }

    private static List<MenuApiResponses.MenuJson> menus(String json) throws Exception {
        return json(json, new TypeReference<List<MenuApiResponses.MenuJson>>() {});
    }

    private static <T> T json(String json, TypeReference<T> type) throws Exception {
        // Uses the mapper the app itself parses with, so the models are read the same way as real
        // responses.
        return JsonParseUtils.getSharedObjectMapper().readValue(json, type);
    }

    private static void idle() {
        // Runs the main looper's queued tasks once, without the polling and timeout of waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
