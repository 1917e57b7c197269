package com.fendevo.android.core.testing;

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
import com.fendevo.android.core.app.attachment.AttachmentController;
import com.welvodex.incrowd.android.framework.activity.ContentFragmentActivity;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubs.AndroidKeyStoreStub;
import stubs.StubApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the stub server and the device pieces Robolectric lacks, set up before
 * the app starts, a login at the server, and finding, clicking and waiting on what the screen shows.
 */
public final class AppTestSupport {

    private static StubApiServer sServer;

    private AppTestSupport() {}

    /** Call from @BeforeClass: the key store stand-in, and the stub server the app's API URL points at. */
    public static void startServer() throws IOException {
        AndroidKeyStoreStub.install();
        sServer = StubApiServer.start(0);
        System.setProperty("incrowd.api.url", "http://127.0.0.1:" + sServer.getPort() + "/api/");
    }

    /** Call from @AfterClass. */
    public static void stopServer() {
        sServer.stop();
        System.clearProperty("incrowd.api.url");
    }

    /** The running stub server, for reading what the app sent to it. */
    public static StubApiServer server() {
        return sServer;
    }

    /** Call from @After: each test starts a new LibraryApp in the same class loader. */
    public static void resetApp() {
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

    public static void start(ContentFragmentActivity activity, String type, String layout, Class<?> screen) {
        activity.startFragment(new Intent().putExtra("incrowd.defines.TYPE", type).putExtra("incrowd.defines.LAYOUT", layout));
        waitFor(() -> screen.isInstance(top(activity)) && top(activity).getView() != null);
    }

    public static Fragment top(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    public static ListView list(FragmentActivity activity) {
        return top(activity).getView().findViewById(android.R.id.list);
    }

    public static View row(FragmentActivity activity, int position) {
        ListView list = list(activity);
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
        int position = indexOf(activity, text);
        list(activity).performItemClick(row(activity, position), position, position);
    }

    /** Clicks the row showing the text and waits for the screen it opens. */
    public static void open(FragmentActivity activity, String text) {
        Fragment before = top(activity);
        click(activity, text);
        waitFor(() -> top(activity) != before && top(activity).getView() != null);
    }

    public static int indexOf(FragmentActivity activity, String text) {
        for (int i = 0; i < list(activity).getCount(); i++) {
            if (hasText(row(activity, i), text)) {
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
}
