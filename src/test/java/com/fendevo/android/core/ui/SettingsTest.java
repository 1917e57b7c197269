/*
 * Robolectric tests for the settings screen, the profile picture, the social web view with its
 * JavaScript bridge, and push handling, all inside a sidebar activity opened after logging in. The
 * @Before method also makes a User current with the session's user id and waits until the user
 * provider knows an alias, so settings have a name to show. Server-side effects are read back
 * through server().getUser with path() lookups. Client-side effects are read through Robolectric
 * shadows of started intents, web views and the activity.
 */
package com.fendevo.android.core.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.notification.FirebaseNotificationService;
import com.fendevo.android.core.app.notification.NotificationOpenReceiver;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.dataproviders.UserProvider;
import com.fendevo.android.core.testing.AppTestSupport;
import com.fendevo.android.core.ui.activities.LoginActivity;
import com.fendevo.android.core.ui.activities.SidebarActivity;
import com.fendevo.android.core.ui.fragment.social.FileChooserDialogFragment;
import com.fendevo.android.core.ui.fragment.social.SocialWebviewApi;
import com.fendevo.android.core.ui.fragment.social.SocialWebviewFragment;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.fragment.settings.EditProfileFragment;
import com.welvodex.incrowd.android.framework.fragment.settings.HtmlPresenterFragment;
import com.welvodex.incrowd.android.framework.fragment.settings.LicenseListFragment;
import com.welvodex.incrowd.android.framework.fragment.settings.SettingsDefaultFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, the profile picture, the social page and push, logged in as alice at the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

    /**
     * Kept alongside the activity so the push test can deliver a new intent through newIntent.
     */
    private ActivityController<SidebarActivity> mController;
    private SidebarActivity mActivity;

    @Before
    public void logIn() {
        AppTestSupport.logIn("alice", "secret");
        // As LoginActivity does after a login.
        User user = new User("alice");
        // The session's user id becomes the User's API id before the user is made current.
        user.setApiUserId(LibraryApp.getCurrent().getCurrentSession().getUserId());
        LibraryApp.getCurrent().setCurrentUser(user);
        mController = openSidebar();
        mActivity = mController.get();
        UserProvider users = DataProviderHolder.getInstance().get(UserProvider.class);
        // Setup ends only once the current user's alias is set, since the settings test asserts on
        // it.
        waitFor(() -> users.getCurrentUser().getAlias() != null);
    }

    @Test
    public void settingsShowTheUserOpenTheirPagesAndLogOut() {
        start(mActivity, "settings", "default", SettingsDefaultFragment.class);
        View settings = top(mActivity).getView();
        assertEquals("Alice", ((TextView) settings.findViewById(R.id.alias)).getText().toString());
        assertEquals("alice", ((TextView) settings.findViewById(R.id.username)).getText().toString());
        // Tapping the avatar shows a full-screen copy; back must hide it rather than leave the
        // screen, so the same settings view is checked afterwards.
        settings.findViewById(R.id.avatar).performClick();
        waitFor(() -> settings.findViewById(R.id.avatar_fullscreen).getVisibility() == View.VISIBLE);
        mActivity.onBackPressed();
        assertEquals(View.GONE, settings.findViewById(R.id.avatar_fullscreen).getVisibility());

        // The switch is sent when the screen is left.
        settings.findViewById(R.id.notification_toggle).performClick();
        settings.findViewById(R.id.disclaimer).performClick();
        waitForScreen(mActivity, HtmlPresenterFragment.class);
        // The disclaimer is a packaged asset, loaded into the HtmlPresenterFragment's WebView
        // root.
        assertEquals("file:///android_asset/disclaimer_android.html", shadowOf((WebView) top(mActivity).getView()).getLastLoadedUrl());
        // asBoolean(true) treats a missing field as still enabled, so the condition holds only
        // once the server has stored false.
        waitFor(() -> !server().getUser("alice").path("notificationsEnabled").asBoolean(true));

        back(mActivity, SettingsDefaultFragment.class);
        View root = top(mActivity).getView();
        // Three taps on the settings root leave no fragment tagged Settings; the fourth tap brings
        // one up.
        for (int i = 0; i < 3; i++) {
            root.performClick();
        }
        // Idling the main looper first makes sure the absence is not just a transaction still
        // pending.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("Settings"));
        root.performClick();
        waitFor(() -> mActivity.getSupportFragmentManager().findFragmentByTag("Settings") != null);

        root.findViewById(R.id.licenses).performClick();
        waitForScreen(mActivity, LicenseListFragment.class);
        open(mActivity, "Calligraphy");
        assertEquals("file:///android_asset/license_calligraphy.html", shadowOf((WebView) top(mActivity).getView()).getLastLoadedUrl());

        // The first back leaves the license page for the list; back() then returns to settings.
        mActivity.onBackPressed();
        back(mActivity, SettingsDefaultFragment.class);
        top(mActivity).getView().findViewById(R.id.logout).performClick();
        // The app's session ends once the server has ended it.
        waitFor(() -> !LibraryApp.getCurrent().isCurrentSessionValid());
        // Logout starts the login activity with the logout extra, read with false as default so a
        // missing extra fails the check.
        Intent login = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("incrowd.intent.extra.LOGOUT", false));
    }

    @Test
    public void pictureChangedFromSettingsShowsInTheSettingsAvatar() throws IOException {
        start(mActivity, "settings", "default", SettingsDefaultFragment.class);
        top(mActivity).getView().findViewById(R.id.user_row).performClick();
        waitForScreen(mActivity, EditProfileFragment.class);
        top(mActivity).getView().findViewById(R.id.choose_picture).performClick();
        File picture = new File(mActivity.getCacheDir(), "red.png");
        // A 4 by 4 bitmap filled red and saved as PNG, so the avatar can later be recognised by
        // its pixel at (0, 0).
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The chooser's started intent is answered with RESULT_OK and the file's URI, as a picker
        // app would return it.
        shadowOf(mActivity).receiveResult(shadowOf(mActivity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        back(mActivity, SettingsDefaultFragment.class);
        // After going back, the settings avatar must hold a BitmapDrawable whose first pixel is
        // red, showing the new picture reached that screen.
        waitFor(() -> ((ImageView) top(mActivity).getView().findViewById(R.id.avatar)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) top(mActivity).getView().findViewById(R.id.avatar)).getDrawable()).getBitmap().getPixel(0, 0) == Color.RED);
    }

    @Test
    public void socialButtonOpensTheServersSocialPageWithItsBridge() throws IOException {
        open(mActivity, "News");
        open(mActivity, "Canteen opens on Monday");
        View button = top(mActivity).getView().findViewById(R.id.show_social);
        // The button's visibility is awaited before the click.
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        waitForScreen(mActivity, SocialWebviewFragment.class);
        WebView web = top(mActivity).getView().findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);

        // What the web view asks for, with its headers, is the server's social page.
        HttpURLConnection page = (HttpURLConnection) new URL(shadow.getLastLoadedUrl()).openConnection();
        // The web view's additional headers are copied onto the request, so it matches what the
        // web view would send.
        shadow.getLastAdditionalHttpHeaders().forEach(page::setRequestProperty);
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Feedback"));

        // The bridge registered as "parent" gives the page the session token and the parent's type
        // and id, here the item opened above.
        SocialWebviewApi api = (SocialWebviewApi) shadow.getJavascriptInterface("parent");
        assertEquals(LibraryApp.getCurrent().getCurrentSession().getSessionToken(), api.getSessionToken());
        assertEquals("item", api.getParentType());
        assertEquals(103, api.getParentId());
        // openURL from the page starts an outside activity with that URL as its data.
        api.openURL("https://example.org/feedback");
        assertEquals("https://example.org/feedback", shadowOf(mActivity).getNextStartedActivity().getDataString());

        // The page's file input: a picture from the gallery goes back to the page.
        Uri[] chosen = {null};
        // The callback keeps the first chosen URI in a one-element array because a lambda can only
        // capture effectively final locals.
        web.getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris[0], null);
        // The chooser is a child fragment of the social screen, so it is found through the child
        // fragment manager by tag, and its view is awaited before the gallery click.
        waitFor(() -> top(mActivity).getChildFragmentManager().findFragmentByTag("FileChooserDialogFragment") != null);
        FileChooserDialogFragment chooser = (FileChooserDialogFragment) top(mActivity).getChildFragmentManager().findFragmentByTag("FileChooserDialogFragment");
        waitFor(() -> chooser.getView() != null);
        chooser.getView().findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/1");
        // Answering the GET_CONTENT request with a content URI must hand that same URI to the
        // page's callback.
        shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        waitFor(() -> picture.equals(chosen[0]));
    }

    @Test
    public void pushTapWithASessionOpensTheContentAtItsRoute() {
        Application app = RuntimeEnvironment.getApplication();
        // The notification is built from these data fields; the route names item 102 and, after
        // social/, the part comments/5.
        Notification posted = push("title", "New comment", "route", "menu/1/item/102/social/comments/5", "username", "alice",
                "user_id", "7", "whitelabel_id", "1", "channel", "default");

        // The intent saved inside the notification's PendingIntent is what a tap would deliver to
        // the receiver.
        new NotificationOpenReceiver().onReceive(app, shadowOf(posted.contentIntent).getSavedIntent());
        Intent content = shadowOf(app).getNextStartedActivity();
        // The receiver's started intent must resolve to SidebarActivity, and it is then given to
        // the running activity as a new intent.
        assertEquals(SidebarActivity.class.getName(), app.getPackageManager().resolveActivity(content, 0).activityInfo.name);
        mController.newIntent(content);
        waitForScreen(mActivity, SocialWebviewFragment.class);
        SocialWebviewApi api = (SocialWebviewApi) shadowOf((WebView) top(mActivity).getView().findViewById(R.id.webview)).getJavascriptInterface("parent");
        // The route is split into the item id, 102, and the rest after social/, which is
        // comments/5.
        assertEquals(102, api.getParentId());
        assertEquals("comments/5", api.getRoute());
    }

    @Test
    public void newPushTokenReachesTheServerWithTheSetting() {
        // setupService creates the messaging service under Robolectric so onNewToken can be called
        // directly.
        Robolectric.setupService(FirebaseNotificationService.class).onNewToken("token-2");
        // The token reaches the server Base64 encoded, so the expected value is encoded the same
        // way before comparing.
        String sent = Base64.getEncoder().encodeToString("token-2".getBytes(StandardCharsets.UTF_8));
        waitFor(() -> sent.equals(server().getUser("alice").path("pushToken").asText()));
        // Plain asBoolean() gives false for a missing field, so the setting must actually have
        // been stored as true.
        assertTrue(server().getUser("alice").path("notificationsEnabled").asBoolean());
    }
}
