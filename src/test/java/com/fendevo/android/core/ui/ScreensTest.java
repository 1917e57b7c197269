package com.fendevo.android.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.welvodex.incrowd.android.framework.fragment.ContentFragment;
import com.welvodex.incrowd.android.framework.fragment.settings.EditProfileFragment;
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
import com.fendevo.android.core.testing.AppTestSupport;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.fendevo.android.core.testing.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each new screen through the content activity, logged in at the stub server: the list shows the
 * server's entries and a row opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private SidebarActivity mActivity;

    @BeforeClass
    public static void startServer() throws IOException {
        AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer();
    }

    @Before
    public void logIn() {
        AppTestSupport.logIn("alice", "secret");
        mActivity = Robolectric.buildActivity(SidebarActivity.class).setup().get();
        waitFor(() -> top(mActivity) instanceof HomeFragment && list(mActivity).getCount() == 7);
    }

    @After
    public void resetApp() {
        AppTestSupport.resetApp();
    }

    @Test
    public void linksOpenInsideOrOutside() {
        open(mActivity, "Links");
        assertTrue(top(mActivity) instanceof LinkListFragment);
        open(mActivity, "Company handbook");
        assertTrue(top(mActivity) instanceof LinkDetailFragment);
        waitFor(() -> "https://example.org/handbook".equals(shadowOf((WebView) top(mActivity).getView()).getLastLoadedUrl()));

        // An outside link leaves its screen at once.
        mActivity.onBackPressed();
        waitFor(() -> top(mActivity) instanceof LinkListFragment && top(mActivity).getView() != null);
        click(mActivity, "Public website");
        waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        Intent view = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/", view.getDataString());
    }

    @Test
    public void messageRowOpensItsDetail() {
        open(mActivity, "News");
        open(mActivity, "Canteen opens on Monday");
        assertTrue(top(mActivity) instanceof MessageDetailFragment);
        waitFor(() -> "Canteen opens on Monday".equals(((ContentFragment) top(mActivity)).getTitle()));
    }

    @Test
    public void contactsFilterAndShowTheirDefinitions() {
        open(mActivity, "Contacts");
        waitFor(() -> list(mActivity).getCount() == 2);
        // Searched again until the menu's own refresh has ended and no longer replaces the result.
        waitFor(() -> {
            search(mActivity, "Bruno");
            return list(mActivity).getCount() == 1;
        });
        open(mActivity, "Bruno Keller");
        assertTrue(top(mActivity) instanceof ExtrasDetailFragment);
        waitFor(() -> hasText(top(mActivity).getView(), "Phone") && hasText(top(mActivity).getView(), "+41 44 765 43 21"));
    }

    @Test
    public void searchResultOpensItsDetail() {
        start(mActivity, "search", "default", SearchFragment.class);
        search(mActivity, "canteen");
        waitFor(() -> list(mActivity).getCount() > 0);
        open(mActivity, "Canteen opens on Monday");
        waitFor(() -> top(mActivity) instanceof MessageDetailFragment && "Canteen opens on Monday".equals(((ContentFragment) top(mActivity)).getTitle()));
    }

    @Test
    public void unreadListEmptiesOnMarkAllAsRead() {
        start(mActivity, "_unread", "default", UnreadFragment.class);
        waitFor(() -> list(mActivity).getCount() > 0);
        top(mActivity).getView().findViewById(R.id.mark_all_read).performClick();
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
        waitFor(() -> hasText(row(mActivity, 0), mActivity.getString(R.string.row_mediastream_liked)));
    }

    @Test
    public void editProfileUploadsThePickedPicture() throws IOException {
        start(mActivity, "settings", "_edit_profile", EditProfileFragment.class);
        UserProvider users = DataProviderHolder.getInstance().get(UserProvider.class);
        waitFor(() -> users.getCurrentUser().getProfilePictureHash() != null);
        String before = users.getCurrentUser().getProfilePictureHash();

        top(mActivity).getView().findViewById(R.id.choose_picture).performClick();
        File picture = new File(mActivity.getCacheDir(), "picture.png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(mActivity).receiveResult(shadowOf(mActivity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> !before.equals(users.getCurrentUser().getProfilePictureHash()));
    }
}
