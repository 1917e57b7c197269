/*
 * Robolectric tests that drive the sidebar activity through its content screens (links, contacts,
 * search, unread and the media stream) and check what each screen shows against what the server
 * serves. Each test starts from the activity that logIn opens after logging in. It then moves
 * through the activity with navigation helpers inherited from AppTestSupport, asserting on the top
 * fragment, list counts, row text, started intents and dialogs. Most checks are conditions handed
 * to waitFor rather than one-off assertions, because a screen may fill in after the action that
 * triggers it. The two private helpers at the end find the row with a visible load-gap control and
 * read a row's text view.
 */
package com.fendevo.android.core.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.fragment.ContentFragment;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.ContactProvider;
import com.fendevo.android.core.dataproviders.SearchProvider;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.dataproviders.impl.BaseProvider;
import com.fendevo.android.core.ui.activities.SidebarActivity;
import com.fendevo.android.core.ui.fragment.extras.ExtrasDetailFragment;
import com.fendevo.android.core.ui.fragment.item.MessageDetailFragment;
import com.fendevo.android.core.ui.fragment.link.LinkDetailFragment;
import com.fendevo.android.core.ui.fragment.link.LinkListFragment;
import com.fendevo.android.core.ui.fragment.mediastream.MediaStreamFragment;
import com.fendevo.android.core.ui.fragment.search.SearchFragment;
import com.fendevo.android.core.ui.fragment.search.UnreadFragment;
import com.fendevo.android.core.testing.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each new screen through the content activity, logged in at the stub server: the list shows the
 * server's entries and a row opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestSupport {

    /**
     * The activity every test navigates in, assigned anew before each test by logIn.
     */
    private SidebarActivity mActivity;

    /**
     * The login comes before openSidebar so the sidebar opens with a session already in place;
     * get() on the returned controller gives the activity.
     */
    @Before
    public void logIn() {
        AppTestSupport.logIn("alice", "secret");
        mActivity = openSidebar().get();
    }

    /**
     * Covers three kinds of link row: one shown in an in-app web view, one handed to another app
     * by an ACTION_VIEW intent, and one whose target the server resolves and which needs a
     * confirmation.
     */
    @Test
    public void linksOpenInsideOrOutside() {
        open(mActivity, "Links");
        assertTrue(top(mActivity) instanceof LinkListFragment);
        open(mActivity, "Company handbook");
        assertTrue(top(mActivity) instanceof LinkDetailFragment);
        // The detail fragment's root view is itself the WebView, hence the cast; the condition
        // reads the URL the shadow last recorded as loaded.
        waitFor(() -> "https://example.org/handbook".equals(shadowOf((WebView) top(mActivity).getView()).getLastLoadedUrl()));

        // An outside link leaves its screen at once.
        back(mActivity, LinkListFragment.class);
        click(mActivity, "Public website");
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line can still take it off for the assertions.
        waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        Intent view = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/", view.getDataString());

        // A resolvable link opens outside after a confirmation, with the URL the server resolved.
        waitForScreen(mActivity, LinkListFragment.class);
        click(mActivity, "My profile page");
        // The dialog's whole window is searched for the full resolved URL, query included, not the
        // link's raw target.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "https://example.org/profile?user=alice"));
        // Attached anew (its view made again), the screen resolves the link again and asks once more.
        ShadowDialog.getLatestDialog().dismiss();
        LinkDetailFragment detail = (LinkDetailFragment) top(mActivity);
        // detachScreen then attachScreen with the same fragment is the sequence the presenter sees
        // when the view is made again; the next condition needs a showing dialog because the
        // earlier one was dismissed just before.
        detail.getPresenter().detachScreen();
        detail.getPresenter().attachScreen(detail);
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "https://example.org/profile?user=alice"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        // Only the positive button starts the outside activity, and the intent's data is the
        // resolved URL.
        assertEquals("https://example.org/profile?user=alice", shadowOf(mActivity).getNextStartedActivity().getDataString());
    }

    /**
     * The contacts list is filtered by search and opens a detail built from the contact's extras,
     * which must outlive the contact's removal from storage.
     */
    @Test
    public void contactsFilterAndShowTheirDefinitions() {
        open(mActivity, "Contacts");
        // Two contacts before filtering, one after.
        waitFor(() -> list(mActivity).getCount() == 2);
        // Searched again until the menu's own refresh has ended and no longer replaces the result.
        waitFor(() -> {
            search(mActivity, "Bruno");
            return list(mActivity).getCount() == 1;
        });
        open(mActivity, "Bruno Keller");
        assertTrue(top(mActivity) instanceof ExtrasDetailFragment);
        // Both the field label and its value must appear somewhere in the detail view's text.
        waitFor(() -> hasText(top(mActivity).getView(), "Phone") && hasText(top(mActivity).getView(), "+41 44 765 43 21"));

        // Gone from the store when the provider tells of a change, the contact stays on screen.
        ExtrasDetailFragment detail = (ExtrasDetailFragment) top(mActivity);
        // The extras object the presenter holds is deleted from the app's storage, then the
        // contact provider is told of a change with null arguments.
        LibraryApp.getCurrent().getStorage().delete(detail.getPresenter().getExtrasObject());
        ((BaseProvider) DataProviderHolder.getInstance().get(ContactProvider.class)).notifyUpdate(null);
        // Idling the main looper runs whatever the notification posted, so the assertion sees the
        // screen after it has reacted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hasText(detail.getView(), "+41 44 765 43 21"));
    }

    @Test
    public void searchResultOpensItsDetail() {
        open(mActivity, "Search");
        assertTrue(top(mActivity) instanceof SearchFragment);
        search(mActivity, "canteen");
        waitFor(() -> list(mActivity).getCount() > 0);
        open(mActivity, "Canteen opens on Monday");
        // The title is checked as well as the type, so the detail is for the chosen result and not
        // just any message.
        waitFor(() -> top(mActivity) instanceof MessageDetailFragment && "Canteen opens on Monday".equals(((ContentFragment) top(mActivity)).getTitle()));
    }

    @Test
    public void searchLoadsMoreAtTheEnd() {
        open(mActivity, "Search");
        search(mActivity, "e");
        // The first page of this search holds exactly 20 results.
        waitFor(() -> list(mActivity).getCount() == 20);
        // A page asked for as a result opens comes while the list is away; back on it, the end asks again.
        List<UpdateArgs> pages = record(DataProviderHolder.getInstance().get(SearchProvider.class));
        ((SearchFragment) top(mActivity)).getPresenter().loadMore(null);
        // executePendingTransactions commits the switch to the detail at once, so the list is
        // already covered when the requested page arrives.
        list(mActivity).performItemClick(row(mActivity, 0), 0, 0);
        mActivity.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> !pages.isEmpty());
        back(mActivity, SearchFragment.class);
        // Row 19 is the last of the first 20; the count must then exceed 21 for the test to pass.
        list(mActivity).setSelection(19);
        waitFor(() -> list(mActivity).getCount() > 21);
    }

    @Test
    public void unreadListEmptiesOnMarkAllAsRead() {
        // Opened directly by key, type and fragment class instead of by a sidebar title.
        start(mActivity, "_unread", "default", UnreadFragment.class);
        waitFor(() -> list(mActivity).getCount() > 0);
        top(mActivity).getView().findViewById(R.id.mark_all_read).performClick();
        // Mark all read must empty the list, not merely shorten it.
        waitFor(() -> list(mActivity).getCount() == 0);
    }

    @Test
    public void mediaStreamPostsAndLikes() {
        open(mActivity, "Stream");
        waitFor(() -> list(mActivity).getCount() > 0);
        ((EditText) top(mActivity).getView().findViewById(R.id.post_message)).setText("Hello stream");
        top(mActivity).getView().findViewById(R.id.post).performClick();
        waitFor(() -> hasText(row(mActivity, 0), "Hello stream"));
        row(mActivity, 0).findViewById(R.id.like).performClick();
        // The liked label is read from string resources, while the unliked state at the end is
        // compared with literal text.
        waitFor(() -> hasText(row(mActivity, 0), mActivity.getString(R.string.row_mediastream_liked)));
        row(mActivity, 0).findViewById(R.id.like).performClick();
        // A second like click undoes the first: the button label reverts and the count reads zero.
        waitFor(() -> "Like".equals(text(row(mActivity, 0), R.id.like)) && "0 likes".equals(text(row(mActivity, 0), R.id.like_count)));
    }

    @Test
    public void mediaStreamPostsAPictureAndDeletesItsOwnPost() throws IOException {
        open(mActivity, "Stream");
        File picture = new File(mActivity.getCacheDir(), "post.png");
        // A few header bytes are enough, since the test checks only that the attachment view
        // becomes visible.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // As the Post button does; the picker's preview (ImageView.setImageURI) needs java.io opened to Robolectric.
        ((MediaStreamFragment) top(mActivity)).getPresenter().post("With picture", Uri.fromFile(picture));
        waitFor(() -> list(mActivity).getCount() > 0 && hasText(row(mActivity, 0), "With picture") && row(mActivity, 0).findViewById(R.id.attachment).getVisibility() == View.VISIBLE);

        row(mActivity, 0).findViewById(R.id.delete).performClick();
        // The deleted post must be gone while other rows remain, so the whole list was not
        // cleared.
        waitFor(() -> indexOf(mActivity, "With picture") < 0 && list(mActivity).getCount() > 0);
    }

    @Test
    public void mediaStreamLoadsAGapOnDemandAndShowsLikers() {
        open(mActivity, "Stream");
        // gapRow is -1 until some row shows its load-gap container.
        waitFor(() -> gapRow() >= 0);
        // The count is captured before the click because the next condition compares against it.
        int count = list(mActivity).getCount();
        row(mActivity, gapRow()).findViewById(R.id.load_gap).performClick();
        waitFor(() -> list(mActivity).getCount() > count && gapRow() < 0);

        // Bob likes post 3.
        row(mActivity, indexOf(mActivity, "Post number 3")).findViewById(R.id.like_count).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Bob"));
    }

    @Test
    public void mediaStreamHashtagOpensTheServersPostsWithIt() {
        open(mActivity, "Stream");
        waitFor(() -> indexOf(mActivity, "#canteen") >= 0);
        TextView message = row(mActivity, indexOf(mActivity, "#canteen")).findViewById(R.id.message);
        Spanned text = (Spanned) message.getText();
        // Takes the first ClickableSpan overlapping the range from the tag's start to the end of
        // the text, and calls onClick on it as a tap would.
        ClickableSpan hashtag = text.getSpans(text.toString().indexOf("#canteen"), text.length(), ClickableSpan.class)[0];
        hashtag.onClick(message);
        // Post 2 lies behind the stream's gap: the filtered posts come from the server.
        waitFor(() -> "#canteen".equals(((MediaStreamFragment) top(mActivity)).getTitle()) && list(mActivity).getCount() == 2
                && hasText(row(mActivity, 1), "Post number 2 #canteen"));

        // The like is made on the filtered screen; back must then return to the full stream with a
        // later post visible again.
        row(mActivity, 1).findViewById(R.id.like).performClick();
        waitFor(() -> "Liked".equals(text(row(mActivity, 1), R.id.like)));
        mActivity.onBackPressed();
        waitFor(() -> "Stream".equals(((MediaStreamFragment) top(mActivity)).getTitle()) && indexOf(mActivity, "Post number 11") >= 0);
    }

    /**
     * Scans the rows in order and returns the index of the first one whose load-gap container is
     * visible, or -1 when none is; the count and rows are read again on each call.
     */
    private int gapRow() {
        for (int i = 0; i < list(mActivity).getCount(); i++) {
            if (row(mActivity, i).findViewById(R.id.load_gap_container).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the text of the TextView with the given id inside a row; findViewById returning null
     * or a different view type makes this throw.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
