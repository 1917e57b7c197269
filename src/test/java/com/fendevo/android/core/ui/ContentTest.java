/*
 * Robolectric tests that drive the content screens through a logged-in sidebar activity. They
 * check the fragment back stack, list rows, web views and the intents the screens start. Each test
 * begins in logIn, which logs in through the shared support class and keeps the sidebar's
 * controller so a test can recreate the activity as a device turn would. After a recreate,
 * mActivity must be replaced by the new instance, because title and the support helpers read views
 * from that field. Menus, list pages and downloads arrive asynchronously, so the tests poll with
 * waitFor instead of asserting at once. One test edits the server's file data and restores it in a
 * finally block.
 */
package com.fendevo.android.core.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.provider.CalendarContract;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fendevo.android.core.R;
import com.fendevo.android.core.api.AttachmentDownloadJob;
import com.fendevo.android.core.model.Event;
import com.fendevo.android.core.testing.AppTestSupport;
import com.fendevo.android.core.ui.activities.SidebarActivity;
import com.fendevo.android.core.ui.activities.VideoActivity;
import com.fendevo.android.core.ui.fragment.HomeFragment;
import com.fendevo.android.core.ui.fragment.item.EventDetailFragment;
import com.fendevo.android.core.ui.fragment.item.EventListFragment;
import com.fendevo.android.core.ui.fragment.item.ItemDetailFragment;
import com.fendevo.android.core.ui.fragment.item.MessageDetailFragment;
import com.fendevo.android.core.ui.fragment.item.MessageListFragment;
import com.fendevo.android.core.ui.fragment.social.SocialWebviewFragment;
import com.google.android.material.navigation.NavigationView;
import com.welvodex.incrowd.android.framework.fragment.ContentFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The content screens as a user reaches them: the sidebar, message and event menus with their
 * details, and attachments opened from a detail, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest extends AppTestSupport {

    /**
     * Controller of the sidebar opened in logIn, kept so that a test can call recreate on it and
     * get the rebuilt activity.
     */
    private ActivityController<SidebarActivity> mSidebar;
    /**
     * The current sidebar instance. It is reassigned after each recreate, because the old instance
     * no longer holds the shown fragments and views.
     */
    private SidebarActivity mActivity;

    /**
     * Runs before every test, so each test starts logged in with the sidebar open. The session
     * comes from the support class's logIn rather than from the login screen, which LoginTest
     * covers.
     */
    @Before
    public void logIn() {
        AppTestSupport.logIn("alice", "secret");
        mSidebar = openSidebar();
        mActivity = mSidebar.get();
    }

    @Test
    public void sidebarShowsServerMenusAndHomeClearsTheBackStack() {
        // The navigation menu is filled from the server, so its size is polled until the server's
        // items have arrived. The asserted positions put Home first, Settings third and News
        // fourth.
        Menu menu = ((NavigationView) mActivity.findViewById(R.id.sidebar_navigation_view)).getMenu();
        waitFor(() -> menu.size() > 5);
        assertEquals("Home", menu.getItem(0).getTitle().toString());
        assertEquals("Settings", menu.getItem(2).getTitle().toString());
        assertEquals("News", menu.getItem(3).getTitle().toString());
        // The whitelabel's and the menus' own icons, loaded from the server.
        for (int i = 0; i < menu.size(); i++) {
            // Copied into an effectively final local so the lambda can capture it. Each item is
            // waited on in turn until its icon has become a bitmap.
            int index = i;
            waitFor(() -> menu.getItem(index).getIcon() instanceof BitmapDrawable);
        }

        // Board, then Calendar, then an event detail leave two back stack entries. Choosing Home
        // afterwards must empty the stack instead of pushing another screen on top.
        choose(menu, "Board");
        waitForScreen(mActivity, MessageListFragment.class);
        choose(menu, "Calendar");
        waitForScreen(mActivity, EventListFragment.class);
        open(mActivity, "Christmas party");
        assertEquals(2, mActivity.getSupportFragmentManager().getBackStackEntryCount());

        choose(menu, "Home");
        waitFor(() -> top(mActivity) instanceof HomeFragment);
        assertEquals(0, mActivity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void messagesPageAtTheEndAndOpeningMarksThemRead() {
        open(mActivity, "Board");
        // The list pages in blocks of ten. Selecting the last loaded row asks for the next page,
        // so the count goes from 10 to 20 and then to 22, where the server has no more messages.
        waitFor(() -> list(mActivity).getCount() == 10);
        // The bar layout orders by title.
        assertTrue(hasText(row(mActivity, 0), "Board notice 211"));
        list(mActivity).setSelection(9);
        waitFor(() -> list(mActivity).getCount() == 20);
        list(mActivity).setSelection(19);
        waitFor(() -> list(mActivity).getCount() == 22);

        // back goes back until the given screen type is on top. News is a second message list,
        // used here for the read-state checks.
        back(mActivity, HomeFragment.class);
        open(mActivity, "News");
        // A row title shows the unread text color until its message is opened, and the read color
        // afterwards. Both resources are resolved once, so the checks below compare plain color
        // values.
        int unread = mActivity.getColor(R.color.Color_Text);
        int read = mActivity.getColor(R.color.Color_Text_Read);
        waitFor(() -> indexOf(mActivity, "Canteen opens on Monday") >= 0);
        assertEquals(unread, title(indexOf(mActivity, "Welcome to the app")).getCurrentTextColor());
        open(mActivity, "Welcome to the app");
        // The detail counts as shown only when its title matches and its web view has loaded a
        // URL. Only then is going back expected to show the row as read.
        waitFor(() -> top(mActivity) instanceof MessageDetailFragment && "Welcome to the app".equals(((ContentFragment) top(mActivity)).getTitle())
                && shadowOf((WebView) top(mActivity).getView().findViewById(R.id.webview)).getLastLoadedUrl() != null);
        back(mActivity, MessageListFragment.class);
        // The read color is polled, since the row is updated after returning to the list. The
        // other message must stay unread, so only the opened one was marked.
        waitFor(() -> title(indexOf(mActivity, "Welcome to the app")).getCurrentTextColor() == read);
        assertEquals(unread, title(indexOf(mActivity, "Canteen opens on Monday")).getCurrentTextColor());

        // Kept behind its social page through two turns of the device, the detail shows its message again.
        open(mActivity, "Canteen opens on Monday");
        // The social button is shown only once the detail is ready, so its visibility is polled
        // before the click.
        View social = top(mActivity).getView().findViewById(R.id.show_social);
        waitFor(() -> social.getVisibility() == View.VISIBLE);
        social.performClick();
        waitForScreen(mActivity, SocialWebviewFragment.class);
        // Each recreate returns a new activity, so the field is reassigned both times. back then
        // leaves the social page and must find the restored detail, whose title is checked.
        mActivity = mSidebar.recreate().get();
        mActivity = mSidebar.recreate().get();
        back(mActivity, MessageDetailFragment.class);
        assertEquals("Canteen opens on Monday", ((ContentFragment) top(mActivity)).getTitle());
    }

    @Test
    public void eventDetailSavesToTheCalendar() {
        open(mActivity, "Calendar");
        // The calendar list shows one header row per month. Two rows here mean two months, and the
        // second row's day field must read 8.
        waitFor(() -> list(mActivity).getCount() == 2);
        assertTrue(hasText(row(mActivity, 0), "December 2026") && hasText(row(mActivity, 1), "January 2027"));
        assertEquals("8", ((TextView) row(mActivity, 1).findViewById(R.id.event_day_text)).getText().toString());
        open(mActivity, "Christmas party");
        assertTrue(top(mActivity) instanceof EventDetailFragment);

        // The package manager in Robolectric resolves nothing for this intent until told to. A
        // matching ResolveInfo is registered so the calendar insert intent resolves to an
        // activity.
        Intent insert = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
        ResolveInfo calendar = new ResolveInfo();
        calendar.activityInfo = new android.content.pm.ActivityInfo();
        calendar.activityInfo.packageName = "calendar";
        calendar.activityInfo.name = "Insert";
        shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(insert, calendar);
        // The save menu item must start an insert carrying the event's title and its start time in
        // milliseconds. The expected time comes from the Event stored in the fragment's arguments.
        shadowOf(mActivity).clickMenuItem(R.id.action_event_save);
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, started.getAction());
        assertEquals("Christmas party", started.getStringExtra(CalendarContract.Events.TITLE));
        Event event = (Event) top(mActivity).getArguments().getSerializable("incrowd.defines.EXTRA_ITEM");
        assertEquals(event.getDate().getTime(), started.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void attachmentsDownloadAndOpen() throws IOException {
        open(mActivity, "Board");
        // Office move carries an offline-available image and a video. The page is checked only
        // after the web view has loaded a URL.
        open(mActivity, "Office move");
        WebView webView = top(mActivity).getView().findViewById(R.id.webview);
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        // The offline-available image is kept in its own folder and shown inline from there.
        File plan = new File(mActivity.getFilesDir(), "offline_available/42424242424242424242424242424242.png");
        // The loaded URL points to a file. Its path is parsed out and the HTML read from disk, to
        // check that the image is referenced through its local file URL and that the video is
        // named.
        String html = new String(Files.readAllBytes(new File(android.net.Uri.parse(shadowOf(webView).getLastLoadedUrl()).getPath()).toPath()));
        assertTrue(plan.exists() && html.contains("file://" + plan.getPath()) && html.contains("tour.mp4"));

        // A video opens the video activity, which streams it.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "attachment://43434343434343434343434343434343");
        // The intent that was started is replayed into a real VideoActivity. The VideoView's
        // private mUri field is read by reflection, to check that it streams from the attachment's
        // binary URL under the API base URL system property.
        Intent video = shadowOf(mActivity).getNextStartedActivity();
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
        VideoView videoView = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(System.getProperty("incrowd.api.url") + "attachment/43434343434343434343434343434343/binary",
                ReflectionHelpers.getField(videoView, "mUri").toString());

        // Any other attachment is downloaded with progress, then opened through the FileProvider.
        back(mActivity, MessageListFragment.class);
        back(mActivity, HomeFragment.class);
        open(mActivity, "News");
        open(mActivity, "Timetable for December");
        WebView timetable = top(mActivity).getView().findViewById(R.id.webview);
        waitFor(() -> shadowOf(timetable).getLastLoadedUrl() != null);
        // Following the attachment link starts the download. Pending transactions are run so that
        // the progress dialog fragment is added before its dialog is searched for the file name.
        shadowOf(timetable).getWebViewClient().shouldOverrideUrlLoading(timetable, "attachment://40404040404040404040404040404040");
        mActivity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "timetable.pdf"));
        // The view intent comes only after the download ends, so it is polled. The file must be
        // offered through the FileProvider content URI together with its MIME type.
        waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        Intent view = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.fendevo.android.core.fileprovider/downloads/40404040404040404040404040404040.pdf", view.getDataString());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void aMissingInlineImageLeavesThePageShownAlsoAfterItsScreenWasAway() {
        // The image entry is taken out of the server's file data, reached by reflection, so that
        // every download of it fails. The finally block puts the same node back, so later tests
        // see the full data.
        ObjectNode files = (ObjectNode) ReflectionHelpers.<ObjectNode>getField(server(), "mData").get("files");
        JsonNode plan = files.remove("42424242424242424242424242424242");
        try {
            List<Intent> results = new ArrayList<>();
            // Collects every download job callback broadcast. The count tells the list sync's
            // download apart from the detail's own download.
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    results.add(intent);
                }
            }, new IntentFilter(AttachmentDownloadJob.JOB_CALLBACK));
            // The list's sync asks for the offline-available image first.
            open(mActivity, "Board");
            waitFor(() -> results.size() == 1);
            // click is used instead of open, so the detail can be taken before its load finishes.
            // Running pending transactions makes it the top fragment at once.
            click(mActivity, "Office move");
            mActivity.getSupportFragmentManager().executePendingTransactions();
            ItemDetailFragment detail = (ItemDetailFragment) top(mActivity);
            // The detail's download fails while its screen is away.
            detail.getPresenter().detachScreen();
            waitFor(() -> results.size() == 2);
            // The second callback marks the detail's failed download. After the screen is attached
            // again, the page is still expected to be loaded.
            detail.getPresenter().attachScreen(detail);
            WebView webView = detail.getView().findViewById(R.id.webview);
            waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        } finally {
            files.set("42424242424242424242424242424242", plan);
        }
    }

    /**
     * Runs the action of the first item whose title matches, as a tap would. When no item has that
     * title, it fails the test with an AssertionError.
     */
    private void choose(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Title view of the list row at the given position, looked up on the current mActivity.
     */
    private TextView title(int position) {
        return row(mActivity, position).findViewById(R.id.title);
    }
}
