package com.fendevo.android.core.ui;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.welvodex.incrowd.android.framework.activity.ContentFragmentActivity;
import com.welvodex.incrowd.android.framework.content.FragmentResolver;
import com.welvodex.incrowd.android.framework.fragment.settings.EditProfileFragment;
import com.welvodex.incrowd.android.framework.fragment.settings.HtmlPresenterFragment;
import com.welvodex.incrowd.android.framework.fragment.settings.LicenseListFragment;
import com.welvodex.incrowd.android.framework.fragment.settings.SettingsDefaultFragment;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.attachment.AttachmentController;
import com.fendevo.android.core.ui.fragment.HomeFragment;
import com.fendevo.android.core.ui.fragment.extras.ExtrasDetailFragment;
import com.fendevo.android.core.ui.fragment.extras.ExtrasListFragment;
import com.fendevo.android.core.ui.fragment.item.EventDetailFragment;
import com.fendevo.android.core.ui.fragment.item.EventListFragment;
import com.fendevo.android.core.ui.fragment.item.MessageDetailFragment;
import com.fendevo.android.core.ui.fragment.item.MessageListFragment;
import com.fendevo.android.core.ui.fragment.link.LinkDetailFragment;
import com.fendevo.android.core.ui.fragment.link.LinkListFragment;
import com.fendevo.android.core.ui.fragment.mediastream.MediaStreamFragment;
import com.fendevo.android.core.ui.fragment.search.SearchFragment;
import com.fendevo.android.core.ui.fragment.search.UnreadFragment;
import com.fendevo.android.core.ui.fragment.social.SocialWebviewFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AndroidKeyStoreStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @BeforeClass
    public static void installKeyStore() {
        AndroidKeyStoreStub.install();
    }

    @After
    public void resetAttachmentController() {
        AttachmentController.sCtrl = null;
    }

    @Test
    public void resolverMapsEachNavigatedPairToItsScreen() {
        Object[][] pairs = {
                {"home", "default", HomeFragment.class},
                {"settings", "default", SettingsDefaultFragment.class},
                {"settings", "_license", LicenseListFragment.class},
                {"settings", "_html_presenter", HtmlPresenterFragment.class},
                {"settings", "_edit_profile", EditProfileFragment.class},
                {"_unread", "default", UnreadFragment.class},
                {"search", "default", SearchFragment.class},
                {"social", "webview", SocialWebviewFragment.class},
                {"event", "list", EventListFragment.class},
                {"event", "_detail", EventDetailFragment.class},
                {"event", "_search_detail", EventDetailFragment.class},
                {"event", "single", EventDetailFragment.class},
                {"message", "list", MessageListFragment.class},
                {"message", "bar", MessageListFragment.class},
                {"message", "_detail", MessageDetailFragment.class},
                {"message", "_search_detail", MessageDetailFragment.class},
                {"message", "single", MessageDetailFragment.class},
                {"link", "list", LinkListFragment.class},
                {"link", "_detail", LinkDetailFragment.class},
                {"link", "_search_detail", LinkDetailFragment.class},
                {"link", "single", LinkDetailFragment.class},
                {"contact", "list", ExtrasListFragment.class},
                {"contact", "_detail", ExtrasDetailFragment.class},
                {"location", "list", ExtrasListFragment.class},
                {"location", "_search_detail", ExtrasDetailFragment.class},
                {"mediastream", "list", MediaStreamFragment.class},
        };
        FragmentResolver resolver = new FragmentResolver();
        for (Object[] pair : pairs) {
            assertEquals(pair[0] + "/" + pair[1], pair[2], resolver.resolve((String) pair[0], (String) pair[1]).getClass());
        }
        assertNull(resolver.resolve("unknown", "list"));
    }

    @Test
    public void clearBackStackFlagLeavesOnlyTheNewScreenAboveHome() {
        ContentFragmentActivity activity = Robolectric.buildActivity(ContentFragmentActivity.class).setup().get();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.executePendingTransactions();
        assertTrue(fragmentManager.findFragmentById(R.id.content_container) instanceof HomeFragment);

        activity.startFragment(settings("_license"));
        activity.startFragment(settings("_html_presenter").putExtra("incrowd.defines.html_presenter_title", "Licence"));
        fragmentManager.executePendingTransactions();
        assertEquals(2, fragmentManager.getBackStackEntryCount());
        assertEquals("Licence", activity.getTitle().toString());

        activity.startFragment(settings("_license").putExtra("flag.clear.backstack", true));
        fragmentManager.executePendingTransactions();
        assertEquals(1, fragmentManager.getBackStackEntryCount());
        Fragment top = fragmentManager.findFragmentById(R.id.content_container);
        assertTrue(top instanceof LicenseListFragment);
        assertEquals("_license", top.getArguments().getString("incrowd.defines.LAYOUT"));

        activity.onBackPressed();
        fragmentManager.executePendingTransactions();
        assertTrue(fragmentManager.findFragmentById(R.id.content_container) instanceof HomeFragment);
    }

    private static Intent settings(String layout) {
        return new Intent().putExtra("incrowd.defines.TYPE", "settings").putExtra("incrowd.defines.LAYOUT", layout);
    }
}
