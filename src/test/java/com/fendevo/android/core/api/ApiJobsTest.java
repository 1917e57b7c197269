/*
 * Runs API jobs through APIServiceHelper against the stub server under Robolectric. It checks both
 * the broadcast callbacks each job sends and what its processor left in storage. Each test
 * registers a receiver for the job's callback action before starting the job, waits until a
 * success or enough errors arrive, then unregisters. setUp opens a storage database on the
 * Robolectric application, and tearDown clears the session so a login in one test does not carry
 * into the next.
 */
package com.fendevo.android.core.api;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.api.responsemodels.StatusMessageApiResponses;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.app.attachment.AttachmentController;
import com.fendevo.android.core.dataproviders.db.MenuFetchRequests;
import com.fendevo.android.core.dataproviders.db.MessageFetchRequests;
import com.fendevo.android.core.model.Attachment;
import com.fendevo.android.core.model.Session;
import com.fendevo.android.core.testing.AppTestSupport;
import com.welvodex.incrowd.android.framework.api.BaseApiReceiver;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.welvodex.incrowd.android.framework.utils.JsonParseUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * API jobs against the stub server: each ends in its processor's store change and its callback;
 * errors reach onError with the server's code.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiJobsTest extends AppTestSupport {

    /**
     * Application under test, taken from Robolectric in setUp and used by every test and by run to
     * start jobs and register receivers.
     */
    private LibraryApp mApp;

    @Before
    public void setUp() {
        mApp = (LibraryApp) RuntimeEnvironment.getApplication();
        // Storage must be open before jobs whose processors write menus and items, which the later
        // fetches read back.
        mApp.openStorage("api-jobs-test.db", "unused");
    }

    @After
    public void tearDown() {
        // Clears any session left by a login so later tests start logged out.
        mApp.setSession(null);
    }

    @Test
    public void loginMenusAndItemsReachTheStoreAndTheirCallbacks() {
        // The success intent must not carry the password extra, and the stored session must hold
        // the user id 7 that the stub's login answer yields.
        Recorder login = run(() -> APIServiceHelper.login(mApp, "alice", "secret"), SessionPostJob.JOB_CALLBACK);
        assertNotNull(login.success);
        assertNull(login.success.getStringExtra(SessionPostJob.EXTRA_PASSWORD));
        assertTrue(mApp.isCurrentSessionValid());
        assertEquals(Integer.valueOf(7), mApp.getCurrentSession().getUserId());

        // The menus job must leave exactly 8 menus in storage.
        assertNotNull(run(() -> APIServiceHelper.getMenus(mApp), MenusGetJob.JOB_CALLBACK).success);
        assertEquals(8, MenuFetchRequests.getAllMenus(mApp.getStorage()).fetch().size());

        // Asks for items of menu 1; the callback echoes that menu id under EXTRA_MENU_ID, and the
        // processor must have stored at least one item for it.
        Recorder items = run(() -> APIServiceHelper.getItems(mApp, "message", 1, -1), ItemsGetJob.JOB_CALLBACK);
        assertEquals(1, items.success.getIntExtra(JsonApiJob2.EXTRA_MENU_ID, -1));
        assertFalse(MessageFetchRequests.getItemsForMenu(mApp.getStorage(), 1).fetch().isEmpty());
    }

    @Test
    public void wrongPasswordAndRefusedSessionReachOnErrorWithTheServersCode() throws Exception {
        final List<IncrowdException> errors = new ArrayList<>();
        // Uses BaseApiReceiver directly rather than Recorder, overriding its boolean onError, to
        // collect every exception in order.
        BaseApiReceiver receiver = new BaseApiReceiver() {
            @Override
            public void onSuccess(Intent intent) {
            }

            @Override
            public boolean onError(Intent intent, IncrowdException exception) {
                errors.add(exception);
                return true;
            }
        };
        receiver.register(mApp, new IntentFilter(SessionPostJob.JOB_CALLBACK));
        APIServiceHelper.login(mApp, "alice", "wrong");
        // Blocks until the first error broadcast has been recorded.
        waitFor(() -> !errors.isEmpty());
        receiver.unregister(mApp);
        // The server's error code for the wrong password reaches onError unchanged, and a failed
        // login leaves no session.
        assertEquals(-4003, errors.get(0).getCode());
        assertNull(mApp.getCurrentSession());

        // A token the server does not know: the job fails and the session refusal goes out too.
        mApp.setSession(JsonParseUtils.getSharedObjectMapper().readValue(
                "{\"sessionToken\":\"unknown\",\"userId\":7,\"whitelabelId\":3,\"valid\":true}", new TypeReference<Session>() {}));
        // Listening to both the job callback and the session-unauthorized action makes run wait
        // for two errors, because success stays null; error holds whichever arrived last, here
        // code 20.
        Recorder user = run(() -> APIServiceHelper.getUserInfo(mApp), UserGetJob.JOB_CALLBACK, JsonApiJob2.SESSION_UNAUTHORIZED_CALLBACK);
        assertEquals(20, user.error.getCode());
        assertEquals(2, user.errors);
    }

    @Test
    public void statusMessageAndDownloadsArriveWithTheirExtras() {
        Recorder status = run(() -> APIServiceHelper.getStatusMessage(mApp), StatusMessageGetJob.JOB_CALLBACK);
        StatusMessageApiResponses.StatusMessage message = (StatusMessageApiResponses.StatusMessage)
                status.success.getSerializableExtra("incrowd.intent.extra.in_app_status");
        assertEquals("Maintenance", message.title);

        // Logs in first so the download jobs run with a session.
        run(() -> APIServiceHelper.login(mApp, "alice", "secret"), SessionPostJob.JOB_CALLBACK);
        final Attachment attachment = new Attachment();
        attachment.update("attachment://10101010101010101010101010101010", "10101010101010101010101010101010", "application/pdf", "a.pdf", 103, false);
        final List<Float> progress = new ArrayList<>();
        final Attachment[] done = new Attachment[1];
        // Records every progress value and the finished attachment reported for the download.
        AttachmentCallbackReceiver receiver = new AttachmentCallbackReceiver() {
            @Override
            public void onSuccess(Intent intent, Attachment result) {
                done[0] = result;
            }

            @Override
            public void onError(Intent intent, IncrowdException exception, Attachment result) {
            }

            @Override
            public void onProgress(Intent intent, Attachment result, float value) {
                progress.add(value);
            }
        };
        receiver.register(mApp);
        APIServiceHelper.downloadAttachment(mApp, attachment);
        waitFor(() -> done[0] != null);
        receiver.unregister(mApp);
        assertEquals(attachment, done[0]);
        // The last progress value reported must be exactly 1.
        assertEquals(1f, progress.get(progress.size() - 1), 0f);
        assertTrue(AttachmentController.getInstance().isAttachmentAvailable(attachment));

        final File target = new File(mApp.getCacheDir(), "thumbnail.bin");
        // The callback echoes this path, query part included, under EXTRA_URL_PATH, and the file
        // must be non-empty afterwards.
        final String path = "attachment/10101010101010101010101010101010/binary?variant[]=thumbnail";
        Recorder file = run(() -> APIServiceHelper.downloadFile(mApp, target, path), DownloadFileJob.JOB_CALLBACK);
        assertEquals(path, file.success.getStringExtra("EXTRA_URL_PATH"));
        assertTrue(target.length() > 0);
    }

    /**
     * Puts each action in one filter and registers before start runs, so no broadcast is missed.
     * The wait ends on any success or once the error count equals the number of actions: with one
     * action a single error ends it, with two both must arrive.
     */
    private Recorder run(Runnable start, String... actions) {
        final Recorder recorder = new Recorder();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        recorder.register(mApp, filter);
        start.run();
        waitFor(() -> recorder.success != null || recorder.errors == actions.length);
        recorder.unregister(mApp);
        return recorder;
    }

    /**
     * Keeps the latest success intent, the latest exception and how many errors arrived.
     */
    private static class Recorder extends CallbackReceiver {
        Intent success;
        IncrowdException error;
        int errors;

        @Override
        public void onSuccess(Intent intent) {
            success = intent;
        }

        @Override
        public void onError(Intent intent, IncrowdException exception) {
            error = exception;
            errors++;
        }
    }
}
