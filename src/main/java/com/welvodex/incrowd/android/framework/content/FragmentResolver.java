/*
 * Turns a screen's type string and layout string into a newly created fragment, or null when the
 * type is null or unknown. The type picks the screen family. For settings, the layout picks a
 * sub-screen through resolveSettings. For event, message and link, the layout picks a detail or a
 * list fragment through isDetail. Contact and location test the layout themselves, so they open a
 * detail screen only for "_detail" and "_search_detail". A subclass can override any of the three
 * methods to change the mapping.
 */
package com.welvodex.incrowd.android.framework.content;

import androidx.fragment.app.Fragment;

import com.welvodex.incrowd.android.framework.fragment.settings.EditProfileFragment;
import com.welvodex.incrowd.android.framework.fragment.settings.HtmlPresenterFragment;
import com.welvodex.incrowd.android.framework.fragment.settings.LicenseListFragment;
import com.welvodex.incrowd.android.framework.fragment.settings.SettingsDefaultFragment;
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

/**
 * Maps a screen's type (a menu type or a fixed screen name) and layout to a new fragment.
 * Override resolve to add or replace screens.
 */
public class FragmentResolver {

    public FragmentResolver() {
    }

    /**
     * @return a new fragment for the pair, or null when there is none
     */
    public Fragment resolve(String type, String layout) {
        // Checked first because a switch on a null String throws NullPointerException.
        if (type == null) {
            return null;
        }
        switch (type) {
            case "home":
                return new HomeFragment();
            case "settings":
                return resolveSettings(layout);
            case "_unread":
                return new UnreadFragment();
            case "search":
                return new SearchFragment();
            case "social":
                return new SocialWebviewFragment();
            case "event":
                return isDetail(layout) ? new EventDetailFragment() : new EventListFragment();
            case "message":
                return isDetail(layout) ? new MessageDetailFragment() : new MessageListFragment();
            case "link":
                return isDetail(layout) ? new LinkDetailFragment() : new LinkListFragment();
            case "contact":
            case "location":
                // Unlike isDetail, this test does not treat "single" as a detail layout, so type
                // "contact" with layout "single" yields an ExtrasListFragment.
                return "_detail".equals(layout) || "_search_detail".equals(layout) ? new ExtrasDetailFragment() : new ExtrasListFragment();
            case "mediastream":
                return new MediaStreamFragment();
            default:
                return null;
        }
    }

    protected Fragment resolveSettings(String layout) {
        if ("_license".equals(layout)) {
            return new LicenseListFragment();
        } else if ("_html_presenter".equals(layout)) {
            return new HtmlPresenterFragment();
        } else if ("_edit_profile".equals(layout)) {
            return new EditProfileFragment();
        }
        // Any other layout, null included, falls back to the default settings screen; for example
        // ("settings", null) gives SettingsDefaultFragment.
        return new SettingsDefaultFragment();
    }

    /**
     * A detail screen: opened from a list row, a search result or a single-item menu.
     */
    protected boolean isDetail(String layout) {
        // The constant is the receiver of equals, so a null layout is simply not a detail and
        // gives the list fragment.
        return "_detail".equals(layout) || "_search_detail".equals(layout) || "single".equals(layout);
    }
}
