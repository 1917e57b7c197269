/*
 * Checks the resolver that maps a screen type and a layout name to a fragment. Each listed pair
 * must resolve to an instance of exactly the listed class, and an unknown type must give null.
 * Several layouts share one screen, for example the list and bar layouts of messages, or the
 * detail, search detail and single layouts of an item type.
 */
package com.fendevo.android.core.ui;

import com.welvodex.incrowd.android.framework.content.FragmentResolver;
import com.welvodex.incrowd.android.framework.fragment.settings.EditProfileFragment;
import com.welvodex.incrowd.android.framework.fragment.settings.HtmlPresenterFragment;
import com.welvodex.incrowd.android.framework.fragment.settings.LicenseListFragment;
import com.welvodex.incrowd.android.framework.fragment.settings.SettingsDefaultFragment;
import com.fendevo.android.core.testing.AppTestSupport;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTestSupport {

    @Test
    public void resolverMapsEachNavigatedPairToItsScreen() {
        // Rows of type, layout and expected class. The class check is exact equality, so a
        // subclass of the expected fragment does not pass.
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
        // A single resolver serves every pair. Only the class of each returned instance is
        // compared.
        FragmentResolver resolver = new FragmentResolver();
        for (Object[] pair : pairs) {
            // The assertion message names the pair, for example message/bar, so a failure shows
            // which mapping differs.
            assertEquals(pair[0] + "/" + pair[1], pair[2], resolver.resolve((String) pair[0], (String) pair[1]).getClass());
        }
        // A type with no mapping resolves to null, even with a layout that other types accept.
        assertNull(resolver.resolve("unknown", "list"));
    }
}
