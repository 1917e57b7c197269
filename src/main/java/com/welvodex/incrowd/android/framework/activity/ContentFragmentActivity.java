package com.welvodex.incrowd.android.framework.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.AnalyticsController;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.app.MultitaskingTracker;
import com.welvodex.incrowd.android.framework.fragment.ContentFragment;
import com.welvodex.incrowd.android.framework.fragment.dialogs.GenericDialogFragment;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.Route;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Hosts content fragments in one container under a toolbar. The home screen is the root; every
 * other screen is pushed on the back stack above it.
 */
public class ContentFragmentActivity extends AppCompatActivity {

    public static final String TAG = "ContentFragmentActivity";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    protected int getLayoutResId() {
        return R.layout.activity_content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses find their views in onContentChanged, which runs inside setContentView.
        setContentView(getLayoutResId());
        setSupportActionBar(findViewById(R.id.toolbar));

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                syncActionBarContent();
            }
        });
        fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment fragment) {
                if (fragment instanceof ContentFragment) {
                    syncActionBarContent();
                }
            }
        }, false);

        // After recreation the fragment manager restores the screens itself.
        if (savedInstanceState == null) {
            Fragment home = LibraryApp.getFragmentResolver().resolve("home", "default");
            if (home != null) {
                Bundle args = new Bundle();
                args.putString("incrowd.defines.TYPE", "home");
                args.putString("incrowd.defines.LAYOUT", "default");
                home.setArguments(args);
                fragmentManager.beginTransaction().replace(R.id.content_container, home).commit();
            }
            openRoute(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openRoute(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsController.getInstance().activityStarted(this);
        MultitaskingTracker.getInstance().activityStarted(this);
    }

    @Override
    protected void onStop() {
        AnalyticsController.getInstance().activityStopped(this);
        MultitaskingTracker.getInstance().activityStopped(this);
        super.onStop();
    }

    /**
     * Opens the screen that the ROUTE extra names: a menu ("menu/<id>"), or one of its items
     * ("menu/<id>/item/<id>/..."), which gets the route to follow its remaining parts.
     */
    protected void openRoute(Intent intent) {
        final Route route = Route.cast(intent.getSerializableExtra("incrowd.intent.extra.ROUTE"));
        if (route == null) {
            return;
        }
        Integer menuId = null;
        for (Route.Part part : route.getParts()) {
            if (part.isType("menu")) {
                menuId = parseId(part);
                break;
            }
        }
        if (menuId == null) {
            return;
        }
        final Route.Part itemPart = route.getNextPart("menu", menuId);
        DataProviderHolder.getInstance().get(MenuProvider.class).getMenu(menuId, new Callback<Menu>() {
            @Override
            public void onSuccess(Menu menu) {
                if (menu == null || isFinishing() || getSupportFragmentManager().isStateSaved()) {
                    return;
                }
                Intent target = new Intent()
                        .putExtra("incrowd.defines.TYPE", menu.getType())
                        .putExtra("incrowd.intent.extra.ROUTE", route)
                        .putExtra("flag.clear.backstack", true);
                Integer itemId = (itemPart != null && itemPart.isType("item")) ? parseId(itemPart) : null;
                if (itemId != null && !"mediastream".equals(menu.getType())) {
                    target.putExtra("incrowd.defines.LAYOUT", "_search_detail")
                            .putExtra("incrowd.defines.EXTRA_MENU_ID", menu.getObjectId().intValue())
                            .putExtra("incrowd.defines.EXTRA_ITEM_ID", itemId.intValue());
                } else {
                    target.putExtra("incrowd.defines.LAYOUT", menu.getLayout())
                            .putExtra("incrowd.defines.EXTRA_MENU", menu);
                }
                startFragment(target);
            }

            @Override
            public void onError(IncrowdException exception) {
                ContentFragmentActivity.this.onError(exception);
            }
        });
    }

    private static Integer parseId(Route.Part part) {
        try {
            return Integer.valueOf(part.getPart());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Opens the screen for the intent's TYPE and LAYOUT extras. All extras become the screen's
     * arguments. With "flag.clear.backstack" the back stack is cleared down to the home screen
     * first.
     */
    public void startFragment(Intent intent) {
        String type = intent.getStringExtra("incrowd.defines.TYPE");
        String layout = intent.getStringExtra("incrowd.defines.LAYOUT");
        Fragment fragment = LibraryApp.getFragmentResolver().resolve(type, layout);
        if (fragment == null) {
            onError(new IncrowdException(32, "No screen for type:" + type + " layout:" + layout));
            return;
        }
        Bundle args = intent.getExtras();
        fragment.setArguments(args != null ? args : new Bundle());
        if (intent.getBooleanExtra("flag.clear.backstack", false)) {
            clearBackStack();
        }
        startFragment(fragment);
    }

    public void startFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    protected void clearBackStack() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    protected ContentFragment getContentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_container);
        return fragment instanceof ContentFragment ? (ContentFragment) fragment : null;
    }

    protected CharSequence getContentTitle() {
        ContentFragment fragment = getContentFragment();
        String title = fragment != null ? fragment.getTitle() : null;
        return title != null ? title : getString(R.string.app_name);
    }

    protected void syncActionBarContent() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(getSupportFragmentManager().getBackStackEntryCount() > 0);
        }
        setTitle(getContentTitle());
    }

    public void onError(IncrowdException exception) {
        DLog.e(TAG, getClass().getSimpleName() + ".onError()", exception);
        if (getSupportFragmentManager().isStateSaved()) {
            return;
        }
        GenericDialogFragment dialog = LibraryApp.getCurrent().getExceptionHandler().getErrorDialog(this, exception);
        if (dialog == null) {
            dialog = GenericDialogFragment.newDialog(null, getString(R.string.error_unknown) + " (" + exception.getCode() + ")");
        }
        dialog.show(getSupportFragmentManager(), "ErrorDialog");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ContentFragment fragment = getContentFragment();
            if ((fragment == null || !fragment.onBackItemSelected()) && getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        ContentFragment fragment = getContentFragment();
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
