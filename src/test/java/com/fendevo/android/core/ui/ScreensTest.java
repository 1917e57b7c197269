package com.fendevo.android.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.fragment.ContentFragment;
import com.welvodex.incrowd.android.framework.fragment.settings.EditProfileFragment;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.UserProvider;
import com.fendevo.android.core.ui.activities.SidebarActivity;
import com.fendevo.android.core.ui.fragment.HomeFragment;
import com.fendevo.android.core.ui.fragment.extras.ExtrasDetailFragment;
import com.fendevo.android.core.ui.fragment.item.MessageDetailFragment;
import com.fendevo.android.core.ui.fragment.link.LinkDetailFragment;
import com.fendevo.android.core.ui.fragment.link.LinkListFragment;
import com.fendevo.android.core.ui.fragment.search.SearchFragment;
import com.fendevo.android.core.ui.fragment.search.UnreadFragment;

import com.fendevo.android.core.app.attachment.AttachmentController;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import stubs.AndroidKeyStoreStub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubs.StubApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each new screen through the content activity, logged in at the stub server: the list shows the
 * server's entries and a row opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static StubApiServer sServer;
    private SidebarActivity mActivity;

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

    @Before
    public void logIn() {
        LibraryApp app = LibraryApp.getCurrent();
        APIServiceHelper.login(app, "alice", "secret");
        waitFor(app::isCurrentSessionValid);
        app.openStorage("screens-test.db", "unused");
        APIServiceHelper.getMenus(app);
        mActivity = Robolectric.buildActivity(SidebarActivity.class).setup().get();
        waitFor(() -> top() instanceof HomeFragment && list().getCount() == 7);
    }

    @After
    public void closeStorage() {
        LibraryApp.getCurrent().closeStorage();
        AttachmentController.sCtrl = null;
    }

    @Test
    public void linksOpenInsideOrOutside() {
        open("Links");
        assertTrue(top() instanceof LinkListFragment);
        open("Company handbook");
        assertTrue(top() instanceof LinkDetailFragment);
        waitFor(() -> "https://example.org/handbook".equals(shadowOf((WebView) top().getView()).getLastLoadedUrl()));

        // An outside link leaves its screen at once.
        mActivity.onBackPressed();
        waitFor(() -> top() instanceof LinkListFragment && top().getView() != null);
        click("Public website");
        waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        Intent view = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/", view.getDataString());
    }

    @Test
    public void messageRowOpensItsDetail() {
        open("News");
        open("Canteen opens on Monday");
        assertTrue(top() instanceof MessageDetailFragment);
        waitFor(() -> "Canteen opens on Monday".equals(((ContentFragment) top()).getTitle()));
    }

    @Test
    public void contactsFilterAndShowTheirDefinitions() {
        open("Contacts");
        waitFor(() -> list().getCount() == 2);
        // Searched again until the menu's own refresh has ended and no longer replaces the result.
        waitFor(() -> {
            search("Bruno");
            return list().getCount() == 1;
        });
        open("Bruno Keller");
        assertTrue(top() instanceof ExtrasDetailFragment);
        waitFor(() -> hasText(top().getView(), "Phone") && hasText(top().getView(), "+41 44 765 43 21"));
    }

    @Test
    public void searchResultOpensItsDetail() {
        start("search", "default", SearchFragment.class);
        search("canteen");
        waitFor(() -> list().getCount() > 0);
        open("Canteen opens on Monday");
        waitFor(() -> top() instanceof MessageDetailFragment && "Canteen opens on Monday".equals(((ContentFragment) top()).getTitle()));
    }

    @Test
    public void unreadListEmptiesOnMarkAllAsRead() {
        start("_unread", "default", UnreadFragment.class);
        waitFor(() -> list().getCount() > 0);
        top().getView().findViewById(R.id.mark_all_read).performClick();
        waitFor(() -> list().getCount() == 0);
    }

    @Test
    public void mediaStreamPostsAndLikes() {
        open("Stream");
        waitFor(() -> list().getCount() > 0);
        ((EditText) top().getView().findViewById(R.id.post_message)).setText("Hello stream");
        top().getView().findViewById(R.id.post).performClick();
        waitFor(() -> hasText(row(0), "Hello stream"));
        row(0).findViewById(R.id.like).performClick();
        waitFor(() -> hasText(row(0), mActivity.getString(R.string.row_mediastream_liked)));
    }

    @Test
    public void editProfileUploadsThePickedPicture() throws IOException {
        start("settings", "_edit_profile", EditProfileFragment.class);
        UserProvider users = DataProviderHolder.getInstance().get(UserProvider.class);
        waitFor(() -> users.getCurrentUser().getProfilePictureHash() != null);
        String before = users.getCurrentUser().getProfilePictureHash();

        top().getView().findViewById(R.id.choose_picture).performClick();
        File picture = new File(mActivity.getCacheDir(), "picture.png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(mActivity).receiveResult(shadowOf(mActivity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> !before.equals(users.getCurrentUser().getProfilePictureHash()));
    }

    private void start(String type, String layout, Class<?> screen) {
        mActivity.startFragment(new Intent().putExtra("incrowd.defines.TYPE", type).putExtra("incrowd.defines.LAYOUT", layout));
        waitFor(() -> screen.isInstance(top()) && top().getView() != null);
    }

    private Fragment top() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    private ListView list() {
        return top().getView().findViewById(android.R.id.list);
    }

    private View row(int position) {
        return list().getAdapter().getView(position, null, list());
    }

    private void search(String text) {
        EditText field = top().getView().findViewById(R.id.search_field);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Waits for a row showing the text and clicks it. */
    private void click(String text) {
        waitFor(() -> indexOf(text) >= 0);
        int position = indexOf(text);
        list().performItemClick(row(position), position, position);
    }

    private void open(String text) {
        Fragment before = top();
        click(text);
        waitFor(() -> top() != before && top().getView() != null);
    }

    private int indexOf(String text) {
        for (int i = 0; i < list().getCount(); i++) {
            if (hasText(row(i), text)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean hasText(View view, String text) {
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

    private static void waitFor(BooleanSupplier condition) {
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
