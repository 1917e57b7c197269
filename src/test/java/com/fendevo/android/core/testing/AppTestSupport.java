package com.fendevo.android.core.testing;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fendevo.android.core.R;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.app.attachment.AttachmentController;
import com.fendevo.android.core.app.notification.FirebaseNotificationService;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.Listener;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.ui.activities.SidebarActivity;
import com.fendevo.android.core.ui.fragment.HomeFragment;
import com.google.firebase.messaging.RemoteMessage;
import com.welvodex.incrowd.android.framework.activity.ContentFragmentActivity;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubs.AndroidKeyStoreStub;
import stubs.StubApiServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the stub server and the device pieces Robolectric lacks, set up before
 * the app starts, a login at the server, and finding, clicking and waiting on what the screen shows.
 * The test classes that run the app extend this class.
 */
public abstract class AppTestSupport {

    private static StubApiServer sServer;

    /** The key store stand-in, and the stub server the app's API URL points at. */
    @BeforeClass
    public static void startServer() throws IOException {
        AndroidKeyStoreStub.install();
        sServer = StubApiServer.start(0);
        System.setProperty("incrowd.api.url", "http://127.0.0.1:" + sServer.getPort() + "/api/");
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
        System.clearProperty("incrowd.api.url");
    }

    /** The running stub server, for reading what the app sent to it. */
    public static StubApiServer server() {
        return sServer;
    }

    /** Each test starts a new LibraryApp in the same class loader. */
    @After
    public void resetApp() {
        LibraryApp.getCurrent().closeStorage();
        AttachmentController.sCtrl = null;
    }

    /** Logs in at the server and opens the store, as the loading activity does, then syncs the menus. */
    public static void logIn(String userName, String password) {
        LibraryApp app = LibraryApp.getCurrent();
        APIServiceHelper.login(app, userName, password);
        waitFor(app::isCurrentSessionValid);
        app.openStorage("test-" + userName + ".db", "unused");
        APIServiceHelper.getMenus(app);
    }

    /** Starts the content activity, as the loading activity's result does, and waits for the home screen's menus. */
    public static ActivityController<SidebarActivity> openSidebar() {
        ActivityController<SidebarActivity> controller = Robolectric.buildActivity(SidebarActivity.class).setup();
        waitFor(() -> top(controller.get()) instanceof HomeFragment && list(controller.get()).getCount() > 0);
        return controller;
    }

    /** Makes the request and waits for its callback's result; an error fails the test. */
    public static <T> T answer(Consumer<Callback<T>> request) {
        List<T> answers = new ArrayList<>();
        request.accept(new Callback<T>() {
            @Override
            public void onSuccess(T result) {
                answers.add(result);
            }

            @Override
            public void onError(IncrowdException exception) {
                fail("error " + exception.getCode());
            }
        });
        waitFor(() -> !answers.isEmpty());
        return answers.get(0);
    }

    /** Hands a data message (key, value, ...) to the app's messaging service, as FCM does; returns the notification posted with its title. */
    public static Notification push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.setupService(FirebaseNotificationService.class).onMessageReceived(new RemoteMessage.Builder("test@push").setData(data).build());
        for (Notification n : shadowOf(LibraryApp.getCurrent().getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (data.get("title").equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        return null;
    }

    public static void start(ContentFragmentActivity activity, String type, String layout, Class<?> screen) {
        activity.startFragment(new Intent().putExtra("incrowd.defines.TYPE", type).putExtra("incrowd.defines.LAYOUT", layout));
        waitForScreen(activity, screen);
    }

    public static void back(FragmentActivity activity, Class<?> screen) {
        activity.onBackPressed();
        waitForScreen(activity, screen);
    }

    public static void waitForScreen(FragmentActivity activity, Class<?> screen) {
        waitFor(() -> screen.isInstance(top(activity)) && top(activity).getView() != null);
    }

    public static Fragment top(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    public static ListView list(FragmentActivity activity) {
        return top(activity).getView().findViewById(android.R.id.list);
    }

    public static View row(FragmentActivity activity, int position) {
        return row(list(activity), position);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    public static void search(FragmentActivity activity, String text) {
        EditText field = top(activity).getView().findViewById(R.id.search_field);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Waits for a list row showing the text and clicks it. */
    public static void click(FragmentActivity activity, String text) {
        waitFor(() -> indexOf(activity, text) >= 0);
        click(list(activity), text);
    }

    /** Clicks the list's row showing the text. */
    public static void click(ListView list, String text) {
        int position = indexOf(list, text);
        assertTrue("no row " + text, position >= 0);
        list.performItemClick(row(list, position), position, position);
    }

    /** Clicks the row showing the text and waits for the screen it opens. */
    public static void open(FragmentActivity activity, String text) {
        Fragment before = top(activity);
        click(activity, text);
        waitFor(() -> top(activity) != before && top(activity).getView() != null);
    }

    public static int indexOf(FragmentActivity activity, String text) {
        return indexOf(list(activity), text);
    }

    private static int indexOf(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (hasText(row(list, i), text)) {
                return i;
            }
        }
        return -1;
    }

    public static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds; the app's jobs run on their own threads meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Collects the updates the provider sends from now on. */
    public static List<UpdateArgs> record(DataProvider provider) {
        final List<UpdateArgs> updates = new ArrayList<>();
        provider.addUpdateListener(new Listener() {
            @Override
            public void onUpdate(DataProvider source, UpdateArgs args) {
                updates.add(args);
            }

            @Override
            public void onError(DataProvider source, IncrowdException exception) {
            }
        });
        return updates;
    }
}
