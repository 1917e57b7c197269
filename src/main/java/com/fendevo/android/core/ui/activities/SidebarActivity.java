/*
 * Hosts content fragments inside a navigation drawer whose menu holds three fixed entries (home,
 * unread, settings) plus menus delivered by a presenter through the MenuListScreen callback
 * setContent. Each rebuild of the drawer cancels the icon loads still running, reinflates the base
 * menu, adds one item per menu, starts Universal Image Loader requests for every icon, and finally
 * applies the sidebar typeface to all top-level titles. In-flight icon loads are tracked in
 * mPendingGraphics: the shared listener drops entries when a load ends, and stopLoadingGraphics
 * cancels the rest on rebuild or destroy.
 */
package com.fendevo.android.core.ui.activities;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.activity.ContentFragmentActivity;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.imageloader.IncrowdScheme;
import com.google.android.material.navigation.NavigationView;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.MenuGraphic;
import com.fendevo.android.core.presenters.MenuListPresenter;
import com.fendevo.android.core.presenters.impl.MenuListPresenterImpl;
import com.fendevo.android.core.ui.screens.MenuListScreen;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import io.github.inflationx.calligraphy3.CalligraphyUtils;
import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SidebarActivity extends ContentFragmentActivity implements NavigationView.OnNavigationItemSelectedListener, MenuListScreen {
    // Statics
    static class StaticMenu {
        /**
         * Resource id of the item in the inflated menu_sidebar_navigation menu that this entry
         * decorates.
         */
        int menuId;
        /**
         * Drawable resource shown when the whitelabel graphic fails to load.
         */
        int fallback;
        String graphicUri;

        StaticMenu(int menuId, int fallback, String graphicUri) {
            this.menuId = menuId;
            this.fallback = fallback;
            this.graphicUri = graphicUri;
        }
    }

    /** Our custom menu item aware class, retaining a reference to a menu item an loading the drawable. */
    static class MenuItemAware extends NonViewAware {
        /**
         * Shared by every instance, so all sidebar icons are requested at the same square size
         * taken from Size_Sidebar_Icon.
         */
        static ImageSize menuIconSize;

        static {
            // Runs once, on first use of the class, and needs LibraryApp to already hold a current
            // application.
            Application current = LibraryApp.getCurrent();
            int iconSize = current.getResources().getDimensionPixelSize(R.dimen.Size_Sidebar_Icon);
            menuIconSize = new ImageSize(iconSize, iconSize);
        }

        /**
         * Held weakly so a pending image request does not keep a menu item alive after the menu
         * has been cleared.
         */
        Reference<MenuItem> mMenuItemRef;

        MenuItemAware(MenuItem menuItem) {
            super(menuIconSize, ViewScaleType.FIT_INSIDE);
            mMenuItemRef = new WeakReference<MenuItem>(menuItem);
        }

        @Override
        public boolean isCollected() {
            // Reporting the item as collected once the weak reference is cleared lets the loader
            // drop the request instead of delivering to nothing.
            return (null == mMenuItemRef.get());
        }

        @Override
        public boolean setImageDrawable(Drawable drawable) {
            // Returns false when the item is gone, telling the loader the image was not shown.
            MenuItem menuItem = mMenuItemRef.get();
            if (null != menuItem) {
                menuItem.setIcon(drawable);
                return true;
            }
            return false;
        }

        @Override
        public boolean setImageBitmap(Bitmap bitmap) {
            // rather convert to drawable
            return setImageDrawable(new BitmapDrawable(LibraryApp.getCurrent().getResources(), bitmap));
        }
    }

    /**
     * Menu list presenter for the sidebar, attached without a second provider.
     */
    static class SidebarPresenter extends MenuListPresenterImpl {
        SidebarPresenter(MenuProvider menuProvider) {
            // The second provider is passed as null; only the menu provider feeds the sidebar.
            super(menuProvider, null);
        }

        /** Menus are not preloaded from the sidebar. */
        @Override
        public void preloadMenu(Menu menu) {
        }
    }

    // Members
    private List<Menu> mMenus;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private MenuListPresenter mMenuPresenter;
    /**
     * Filled in onCreate only when the session is valid, so with no valid session the fixed items
     * keep their icons from the menu resource.
     */
    List<StaticMenu> staticMenus = new ArrayList<StaticMenu>();
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Keyed by image URI; an entry lives from the start of a load until the listener sees it
     * finish or fail, or until stopLoadingGraphics cancels it.
     */
    Map<String,MenuItemAware> mPendingGraphics = new HashMap<String, MenuItemAware>();

    ImageLoadingListener mGraphicLoadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // A failed load is finished too, so it no longer needs cancelling.
            mPendingGraphics.remove(imageUri);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            mPendingGraphics.remove(imageUri);
        }
    };

    /** The layout resource id */
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_sidebar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(LibraryApp.getCurrent().isCurrentSessionValid()) {
            // The static entries are built before super.onCreate, so they are ready for any drawer
            // rebuild that setting the layout triggers through onContentChanged.
            staticMenus.add(new StaticMenu(R.id.sidebar_home, R.drawable.sidebar_home, uriForWhitelabelGraphic("image/menu/home_icon")));
            staticMenus.add(new StaticMenu(R.id.sidebar_unread, R.drawable.sidebar_unread, uriForWhitelabelGraphic("image/menu/unread_icon")));
            staticMenus.add(new StaticMenu(R.id.sidebar_settings, R.drawable.sidebar_settings, uriForWhitelabelGraphic("image/menu/settings_icon")));
        }

        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Setup the presenter that loads the sidebar content
        mMenuPresenter = new SidebarPresenter(DataProviderHolder.getInstance().get(MenuProvider.class));
        mMenuPresenter.attachScreen(this);
    }

    @Override
    protected void onDestroy() {
        // Pending icon loads are cancelled before the presenter is detached so no request outlives
        // the activity.
        stopLoadingGraphics();
        mMenuPresenter.detachScreen();
        super.onDestroy();
    }

    @Override
    public void onContentChanged() {
        // Runs whenever the layout is set; the drawer and navigation view are required, and their
        // absence fails fast with the missing id in the message.
        super.onContentChanged();

        mDrawerLayout = findViewById(R.id.sidebar_drawer_layout);
        if (null == mDrawerLayout) {
            throw new RuntimeException("Unable to find drawer layout with id: 'R.id.sidebar_drawer_layout'");
        }

        mNavigationView = findViewById(R.id.sidebar_navigation_view);
        if (null == mNavigationView) {
            throw new RuntimeException("Unable to find view with id: 'R.id.sidebar_navigation_view'");
        }

        // The two strings are the accessibility descriptions announced when the drawer opens and
        // closes.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.accessibility_menu_open, R.string.accessibility_menu_closed);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerLayout.setStatusBarBackground(R.color.Color_AppBar_StatusBarColor);

        mNavigationView.setNavigationItemSelectedListener(this);

        // Rebuilds the drawer with whatever menus are held so far, which on the first layout is
        // none yet.
        setContent(mMenus);
        loadHeaderGraphic();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after restoration makes the indicator match a drawer that was left open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button press to open or close the drawer; other items fall
        // through to the base class.
        return (mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item));
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only navigates back when the drawer is already
        // closed.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // The fixed ids are checked first; home returns to the root by clearing the back stack
        // instead of starting a fragment.
        if (menuItem.getItemId() == R.id.sidebar_home) {
            clearBackStack();
        } else if (menuItem.getItemId() == R.id.sidebar_unread) {
            navigateTo("_unread", "default", null);
        } else if (menuItem.getItemId() == R.id.sidebar_settings) {
            navigateTo("settings", "default", null);
        } else {
            int itemId = menuItem.getItemId();
            // Items added in setContent use the menu object id as their item id, so the selected
            // menu is found by a linear search; if none matches, nothing is started, but the
            // drawer still closes.
            for (Menu m : mMenus) {
                if (m.getObjectId().intValue() == itemId) {
                    navigateTo(m.getType(), m.getLayout(), m);
                    break;
                }
            }
        }
        mDrawerLayout.closeDrawers();
        return true;
    }

    protected void navigateTo(String type, String layout, Menu menu) {
        // Each target is started with the back stack flag set, so drawer navigation begins a fresh
        // stack instead of stacking on the current screen.
        startFragment(new Intent().putExtra("incrowd.defines.TYPE", type)
                .putExtra("incrowd.defines.LAYOUT", layout)
                .putExtra("incrowd.defines.EXTRA_MENU", menu)
                .putExtra("flag.clear.backstack", true));
    }

    @Override
    protected void syncActionBarContent() {
        // The drawer icon shows only at the root; with fragments on the back stack the toggle
        // falls back to the up arrow.
        mDrawerToggle.setDrawerIndicatorEnabled(getSupportFragmentManager().getBackStackEntryCount() == 0);
        setTitle(getContentTitle());
    }

    /**
     * The sidebar has no separate loaded or loading state to show, so both callbacks do nothing.
     */
    @Override
    public void showContent() {
    }

    @Override
    public void showLoading(boolean visible) {
    }

    @Override
    public void setContent(List<Menu> menus) {
        mMenus = CollectionUtils.nullSafe(menus);
        // Old loads are cancelled before the menu is cleared, because their MenuItemAware targets
        // point at items about to be removed.
        stopLoadingGraphics();
        mNavigationView.getMenu().clear();
        mNavigationView.inflateMenu(R.menu.menu_sidebar_navigation);

        // Load the whitelabel icons for the static menu items
        fixStaticMenuGraphics(mNavigationView.getMenu());

        // Add other menu items
        for (Menu menu : mMenus) {
            // Dynamic items go into the content group with order 1, so they sort after lower-order
            // items of the inflated menu, and take the menu object id as item id for lookup on
            // selection.
            MenuItem mi = mNavigationView.getMenu().add(R.id.sidebar_section_content, menu.getObjectId().intValue(), 1, menu.getTitle());
            loadMenuGraphic(menu, mi);
        }

        // Done last so the typeface also covers the items just added.
        fixFontNavigationMenu(mNavigationView.getMenu());
    }

    private void fixFontNavigationMenu(android.view.Menu menu) {
        String font = getString(R.string.Font_Sidebar_Title);
        Typeface tf = TypefaceUtils.load(getAssets(), font);

        // Only top-level items are visited; titles inside submenus keep their default font.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item != null) {
                item.setTitle(CalligraphyUtils.applyTypefaceSpan(item.getTitle(), tf));
            }
        }
    }

    private void fixStaticMenuGraphics(android.view.Menu menu) {
        for (StaticMenu staticMenu : staticMenus) {
            // Each fixed entry gets its own options because the failure drawable differs per
            // entry.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .showImageOnFail(staticMenu.fallback)
                    .build();
            loadGraphicForMenuItem(menu.findItem(staticMenu.menuId), staticMenu.graphicUri, options);
        }
    }

    private void loadMenuGraphic(Menu menu, MenuItem mi) {
        // The thumbnail graphic is optional; without it an empty URI is passed and the placeholder
        // shows through showImageForEmptyUri.
        MenuGraphic mg = menu.getGraphic("thumbnail");

        DisplayImageOptions graphicOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnFail(R.drawable.sidebar_placeholder)
                .showImageOnLoading(R.drawable.sidebar_placeholder)
                .showImageForEmptyUri(R.drawable.sidebar_placeholder)
                .build();
        loadGraphicForMenuItem(mi, mg == null ? "" : mg.getUri(), graphicOptions);
    }

    private void loadGraphicForMenuItem(MenuItem mi, String uri, DisplayImageOptions options) {
        MenuItemAware mia = new MenuItemAware(mi);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // Display goes to the menu item through MenuItemAware, not to a view, since navigation
        // menu icons have no ImageView of their own.
        imageLoader.displayImage(uri, mia, options, mGraphicLoadingListener);

        // Two loads with the same URI share one key, so the later entry replaces the earlier one
        // in the map.
        mPendingGraphics.put(uri, mia);
    }

    protected void loadHeaderGraphic() {
        if (mNavigationView != null) {
            // Only the first header view is used, and nothing is loaded unless it contains an
            // ImageView with id image.
            View viewHeader = mNavigationView.getHeaderView(0);

            if (null != viewHeader) {
                View imageView = viewHeader.findViewById(R.id.image);
                if (imageView instanceof ImageView) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .considerExifParams(true)
                            .showImageOnFail(R.drawable.submenu_header_placeholder)
                            .showImageOnLoading(R.drawable.submenu_header_placeholder)
                            .showImageForEmptyUri(R.drawable.submenu_header_placeholder)
                            .build();
                    String uri = uriForWhitelabelGraphic("image/sidebar/header");

                    // get from UIL, so it caches
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    // No listener is passed, so the header load is not tracked in mPendingGraphics
                    // and is not cancelled by stopLoadingGraphics.
                    imageLoader.displayImage(uri, (ImageView) imageView, options);
                }
            }
        }
    }

    private String uriForWhitelabelGraphic(String path) {
        // Fills the whitelabel id and path into the template, for example path
        // image/sidebar/header becomes whitelabel/<id>/file/image/sidebar/header/binary before
        // wrapping in the scheme; it needs a current session.
        return IncrowdScheme.WHITELABEL_FILE.wrap("whitelabel/%s/file/%s/binary", LibraryApp.getCurrent().getCurrentSession().getWhitelabelId(), path);
    }

    private void stopLoadingGraphics() {
        for (MenuItemAware mia : mPendingGraphics.values()) {
            ImageLoader.getInstance().cancelDisplayTask(mia);
        }
        // Cleared after cancelling so a later rebuild starts with no stale entries.
        mPendingGraphics.clear();
    }
}
