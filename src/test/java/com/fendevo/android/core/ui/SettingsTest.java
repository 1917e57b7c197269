package com.fendevo.android.core.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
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
import com.fendevo.android.core.ui.fragment.HomeFragment;
import com.fendevo.android.core.ui.fragment.social.FileChooserDialogFragment;
import com.fendevo.android.core.ui.fragment.social.SocialWebviewApi;
import com.fendevo.android.core.ui.fragment.social.SocialWebviewFragment;
import com.google.firebase.messaging.RemoteMessage;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.fragment.settings.EditProfileFragment;
import com.welvodex.incrowd.android.framework.fragment.settings.HtmlPresenterFragment;
import com.welvodex.incrowd.android.framework.fragment.settings.LicenseListFragment;
import com.welvodex.incrowd.android.framework.fragment.settings.SettingsDefaultFragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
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
import java.util.HashMap;
import java.util.Map;

import static com.fendevo.android.core.testing.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, the profile picture, the social page and push, logged in as alice at the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private ActivityController<SidebarActivity> mController;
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
        // As LoginActivity does after a login.
        User user = new User("alice");
        user.setApiUserId(LibraryApp.getCurrent().getCurrentSession().getUserId());
        LibraryApp.getCurrent().setCurrentUser(user);
        mController = Robolectric.buildActivity(SidebarActivity.class).setup();
        mActivity = mController.get();
        UserProvider users = DataProviderHolder.getInstance().get(UserProvider.class);
        waitFor(() -> top(mActivity) instanceof HomeFragment && list(mActivity).getCount() > 0 && users.getCurrentUser().getAlias() != null);
    }

    @After
    public void resetApp() {
        AppTestSupport.resetApp();
    }

    @Test
    public void settingsShowTheUserOpenTheirPagesAndLogOut() {
        start(mActivity, "settings", "default", SettingsDefaultFragment.class);
        View settings = top(mActivity).getView();
        assertEquals("Alice", ((TextView) settings.findViewById(R.id.alias)).getText().toString());
        assertEquals("alice", ((TextView) settings.findViewById(R.id.username)).getText().toString());
        settings.findViewById(R.id.avatar).performClick();
        waitFor(() -> settings.findViewById(R.id.avatar_fullscreen).getVisibility() == View.VISIBLE);
        mActivity.onBackPressed();
        assertEquals(View.GONE, settings.findViewById(R.id.avatar_fullscreen).getVisibility());

        // The switch is sent when the screen is left.
        settings.findViewById(R.id.notification_toggle).performClick();
        settings.findViewById(R.id.disclaimer).performClick();
        waitFor(() -> top(mActivity) instanceof HtmlPresenterFragment && top(mActivity).getView() != null);
        assertEquals("file:///android_asset/disclaimer_android.html", shadowOf((WebView) top(mActivity).getView()).getLastLoadedUrl());
        waitFor(() -> !server().getUser("alice").path("notificationsEnabled").asBoolean(true));

        mActivity.onBackPressed();
        waitFor(() -> top(mActivity) instanceof SettingsDefaultFragment && top(mActivity).getView() != null);
        View root = top(mActivity).getView();
        for (int i = 0; i < 3; i++) {
            root.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(mActivity.getSupportFragmentManager().findFragmentByTag("Settings"));
        root.performClick();
        waitFor(() -> mActivity.getSupportFragmentManager().findFragmentByTag("Settings") != null);

        root.findViewById(R.id.licenses).performClick();
        waitFor(() -> top(mActivity) instanceof LicenseListFragment && top(mActivity).getView() != null);
        open(mActivity, "Calligraphy");
        assertEquals("file:///android_asset/license_calligraphy.html", shadowOf((WebView) top(mActivity).getView()).getLastLoadedUrl());

        mActivity.onBackPressed();
        mActivity.onBackPressed();
        waitFor(() -> top(mActivity) instanceof SettingsDefaultFragment && top(mActivity).getView() != null);
        top(mActivity).getView().findViewById(R.id.logout).performClick();
        // The app's session ends once the server has ended it.
        waitFor(() -> !LibraryApp.getCurrent().isCurrentSessionValid());
        Intent login = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("incrowd.intent.extra.LOGOUT", false));
    }

    @Test
    public void pictureChangedFromSettingsShowsInTheSettingsAvatar() throws IOException {
        start(mActivity, "settings", "default", SettingsDefaultFragment.class);
        top(mActivity).getView().findViewById(R.id.user_row).performClick();
        waitFor(() -> top(mActivity) instanceof EditProfileFragment && top(mActivity).getView() != null);
        top(mActivity).getView().findViewById(R.id.choose_picture).performClick();
        File picture = new File(mActivity.getCacheDir(), "red.png");
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(mActivity).receiveResult(shadowOf(mActivity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        mActivity.onBackPressed();
        waitFor(() -> top(mActivity) instanceof SettingsDefaultFragment && top(mActivity).getView() != null
                && ((ImageView) top(mActivity).getView().findViewById(R.id.avatar)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) top(mActivity).getView().findViewById(R.id.avatar)).getDrawable()).getBitmap().getPixel(0, 0) == Color.RED);
    }

    @Test
    public void socialButtonOpensTheServersSocialPageWithItsBridge() throws IOException {
        open(mActivity, "News");
        open(mActivity, "Canteen opens on Monday");
        View button = top(mActivity).getView().findViewById(R.id.show_social);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        waitFor(() -> top(mActivity) instanceof SocialWebviewFragment && top(mActivity).getView() != null);
        WebView web = top(mActivity).getView().findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);

        // What the web view asks for, with its headers, is the server's social page.
        HttpURLConnection page = (HttpURLConnection) new URL(shadow.getLastLoadedUrl()).openConnection();
        shadow.getLastAdditionalHttpHeaders().forEach(page::setRequestProperty);
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Feedback"));

        SocialWebviewApi api = (SocialWebviewApi) shadow.getJavascriptInterface("parent");
        assertEquals(LibraryApp.getCurrent().getCurrentSession().getSessionToken(), api.getSessionToken());
        assertEquals("item", api.getParentType());
        assertEquals(103, api.getParentId());
        api.openURL("https://example.org/feedback");
        assertEquals("https://example.org/feedback", shadowOf(mActivity).getNextStartedActivity().getDataString());

        // The page's file input: a picture from the gallery goes back to the page.
        Uri[] chosen = {null};
        web.getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris[0], null);
        waitFor(() -> top(mActivity).getChildFragmentManager().findFragmentByTag("FileChooserDialogFragment") != null);
        FileChooserDialogFragment chooser = (FileChooserDialogFragment) top(mActivity).getChildFragmentManager().findFragmentByTag("FileChooserDialogFragment");
        waitFor(() -> chooser.getView() != null);
        chooser.getView().findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/1");
        shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        waitFor(() -> picture.equals(chosen[0]));
    }

    @Test
    public void pushTapWithASessionOpensTheContentAtItsRoute() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> data = new HashMap<>();
        data.put("title", "New comment");
        data.put("route", "menu/1/item/102/social/comments/5");
        data.put("username", "alice");
        data.put("user_id", "7");
        data.put("whitelabel_id", "1");
        data.put("channel", "default");
        Robolectric.setupService(FirebaseNotificationService.class).onMessageReceived(new RemoteMessage.Builder("test@push").setData(data).build());
        Notification posted = null;
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if ("New comment".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                posted = n;
            }
        }

        new NotificationOpenReceiver().onReceive(app, shadowOf(posted.contentIntent).getSavedIntent());
        Intent content = shadowOf(app).getNextStartedActivity();
        assertEquals(SidebarActivity.class.getName(), app.getPackageManager().resolveActivity(content, 0).activityInfo.name);
        mController.newIntent(content);
        waitFor(() -> top(mActivity) instanceof SocialWebviewFragment && top(mActivity).getView() != null);
        SocialWebviewApi api = (SocialWebviewApi) shadowOf((WebView) top(mActivity).getView().findViewById(R.id.webview)).getJavascriptInterface("parent");
        assertEquals(102, api.getParentId());
        assertEquals("comments/5", api.getRoute());
    }

    @Test
    public void newPushTokenReachesTheServerWithTheSetting() {
        Robolectric.setupService(FirebaseNotificationService.class).onNewToken("token-2");
        String sent = Base64.getEncoder().encodeToString("token-2".getBytes(StandardCharsets.UTF_8));
        waitFor(() -> sent.equals(server().getUser("alice").path("pushToken").asText()));
        assertTrue(server().getUser("alice").path("notificationsEnabled").asBoolean());
    }
}
