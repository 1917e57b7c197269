package com.fendevo.android.core.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welvodex.android.cdac.secure.SecurePreferences;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.app.attachment.AttachmentController;
import com.fendevo.android.core.app.migrate.ClearPreferencesMigration;
import com.fendevo.android.core.app.migrate.MigrationController;
import com.fendevo.android.core.app.notification.FirebaseNotificationService;
import com.fendevo.android.core.app.notification.NotificationOpenReceiver;
import com.fendevo.android.core.auth.AuthFactory;
import com.fendevo.android.core.auth.AuthModule;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.ui.activities.LoginActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.BeforeClass;
import stubs.AndroidKeyStoreStub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's wiring on the real LibraryApp: migrations, the user's password under a module secret,
 * and a push message from arrival to its tap.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWiringTest {

    @BeforeClass
    public static void installKeyStore() {
        AndroidKeyStoreStub.install();
    }

    @After
    public void tearDown() {
        // Each test starts a new LibraryApp in the same class loader; the controller may be set up once.
        AttachmentController.sCtrl = null;
    }

    // ---- migrations

    @Test
    public void appMigrationsRunOnceAndStoreTheirVersion() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(2020020401, new SecurePreferences(app).getInt("migration.app.version", 0));

        // A second start runs none of the app migrations: the cleared preferences stay.
        new SecurePreferences(app).edit().putString("test.marker", "kept").apply();
        MigrationController again = new MigrationController(app);
        again.add(2016022902, new ClearPreferencesMigration());
        again.performMigrations();
        assertEquals("kept", new SecurePreferences(app).getString("test.marker", null));
    }

    @Test
    public void migrationsRunInKeyOrderOnlyAboveTheStoredVersion() {
        Application app = RuntimeEnvironment.getApplication();
        StringBuilder runs = new StringBuilder();
        migrations(app, runs, 2, 1).performMigrations();
        assertEquals("12", runs.toString());

        migrations(app, runs, 2, 1).performMigrations();
        assertEquals("12", runs.toString());

        migrations(app, runs, 1, 3, 2).performMigrations();
        assertEquals("123", runs.toString());
        assertEquals(3, new SecurePreferences(app).getInt("test.migration", 0));
    }

    private static MigrationController migrations(Context context, StringBuilder runs, int... keys) {
        MigrationController controller = new MigrationController(context) {
            @Override
            public String getPreferencesKey() {
                return "test.migration";
            }
        };
        for (int key : keys) {
            controller.add(key, c -> runs.append(key));
        }
        return controller;
    }

    // ---- user password under a module secret

    @Test
    public void encryptThenDecryptRestoresThePasswordAndAWrongSecretGives26() {
        AuthModule pin = LibraryApp.getCurrent().getAuthFactory().getModule(AuthFactory.AUTH_KEY_PIN);
        User user = new User("anna");
        user.setPassword("account-pw");

        assertNull(await(cb -> user.encryptAsync(pin, "4711", cb)));
        assertEquals(AuthFactory.AUTH_KEY_PIN, user.getAuthModuleKey());
        user.save();

        // The stored user has no plain password.
        User stored = LibraryApp.getCurrent().getUserStorage().getUser("anna");
        assertNull(stored.getPassword());
        assertTrue(stored.hasAuthModule());

        IncrowdException wrong = await(cb -> stored.decryptAsync(pin, "1234", cb));
        assertNotNull(wrong);
        assertEquals(26, wrong.getCode());
        assertNull(stored.getPassword());

        assertNull(await(cb -> stored.decryptAsync(pin, "4711", cb)));
        assertEquals("account-pw", stored.getPassword());

        stored.resetAuthModule();
        assertFalse(stored.hasAuthModule());
        assertEquals(26, await(cb -> stored.decryptAsync(pin, "4711", cb)).getCode());
    }

    /** Runs an async call and waits for its callback on the main looper; null means success. */
    private static IncrowdException await(Consumer<Callback<Void>> call) {
        final boolean[] done = {false};
        final IncrowdException[] error = {null};
        call.accept(new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                done[0] = true;
            }

            @Override
            public void onError(IncrowdException exception) {
                error[0] = exception;
                done[0] = true;
            }
        });
        for (int i = 0; i < 1000 && !done[0]; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no callback", done[0]);
        return error[0];
    }

    // ---- push

    @Test
    public void pushPostsANotificationWhoseTapOpensLoginWithoutSession() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> data = new HashMap<>();
        data.put("title", "Hello");
        data.put("body", "A <b>new</b> message");
        data.put("route", "");
        data.put("username", "anna");
        data.put("alias", "Anna");
        data.put("user_id", "5");
        data.put("whitelabel_id", "1");
        data.put("channel", "default");

        FirebaseNotificationService service = Robolectric.setupService(FirebaseNotificationService.class);
        service.onMessageReceived(new RemoteMessage.Builder("test@push").setData(data).build());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = null;
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
            if (null != title && "Hello".equals(title.toString())) {
                posted = n;
            }
        }
        assertNotNull("notification posted", posted);
        assertEquals("default", posted.getChannelId());

        PendingIntent tap = posted.contentIntent;
        assertTrue(shadowOf(tap).isBroadcastIntent());
        Intent tapIntent = shadowOf(tap).getSavedIntent();
        assertEquals(NotificationOpenReceiver.class.getName(), tapIntent.getComponent().getClassName());

        assertFalse(LibraryApp.getCurrent().isCurrentSessionValid());
        new NotificationOpenReceiver().onReceive(app, tapIntent);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LibraryApp.ACTION_LOGIN, started.getAction());
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(5, started.getIntExtra("incrowd.intent.extra.USER_ID", -1));
        assertEquals(1, started.getIntExtra("incrowd.intent.extra.WHITELABEL_ID", -1));
    }

    // ---- a badge push shows nothing

    @Test
    public void badgePushPostsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> data = new HashMap<>();
        data.put("title", "Count");
        data.put("channel", "badge");
        FirebaseNotificationService service = Robolectric.setupService(FirebaseNotificationService.class);
        service.onMessageReceived(new RemoteMessage.Builder("test@push").setData(data).build());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
