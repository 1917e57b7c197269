/*
 * Checks three things on the LibraryApp that Robolectric starts. App migrations store their
 * version and are not run again. A user's password survives encryption under the PIN module's
 * secret and stays locked under a wrong or reset secret. A push data message posts a notification
 * whose tap leads to the login screen. Async calls get a callback from answer or the local error
 * helper, and both poll the main looper through waitFor until the callback reports. push hands its
 * key/value map to the messaging service and returns the posted notification whose title matches.
 */
package com.fendevo.android.core.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.welvodex.android.cdac.secure.SecurePreferences;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.app.migrate.ClearPreferencesMigration;
import com.fendevo.android.core.app.migrate.MigrationController;
import com.fendevo.android.core.app.notification.NotificationOpenReceiver;
import com.fendevo.android.core.auth.AuthFactory;
import com.fendevo.android.core.auth.AuthModule;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.testing.AppTestSupport;
import com.fendevo.android.core.ui.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's wiring on the real LibraryApp: migrations, the user's password under a module secret,
 * and a push message from arrival to its tap.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWiringTest extends AppTestSupport {

    // ---- migrations

    @Test
    public void appMigrationsRunOnceAndStoreTheirVersion() {
        Application app = RuntimeEnvironment.getApplication();
        // The app's start has already run its migrations, so the version key holds 2020020401; the
        // default 0 would show that nothing was stored.
        assertEquals(2020020401, new SecurePreferences(app).getInt("migration.app.version", 0));

        // A second start runs none of the app migrations: the cleared preferences stay.
        new SecurePreferences(app).edit().putString("test.marker", "kept").apply();
        // The clear migration is registered under 2016022902, below the stored 2020020401, so the
        // marker only survives if the controller skips versions it has already passed.
        MigrationController again = new MigrationController(app);
        again.add(2016022902, new ClearPreferencesMigration());
        again.performMigrations();
        assertEquals("kept", new SecurePreferences(app).getString("test.marker", null));
    }

    // ---- user password under a module secret

    @Test
    public void encryptThenDecryptRestoresThePasswordAndAWrongSecretGives26() {
        // The PIN module is one of the modules StartTest shows the start registering under the
        // default globals.
        AuthModule pin = LibraryApp.getCurrent().getAuthFactory().getModule(AuthFactory.AUTH_KEY_PIN);
        User user = new User("anna");
        user.setPassword("account-pw");

        // answer blocks until encryptAsync reports success, so the module key and the save below
        // see the encrypted state.
        AppTestSupport.<Void>answer(cb -> user.encryptAsync(pin, "4711", cb));
        assertEquals(AuthFactory.AUTH_KEY_PIN, user.getAuthModuleKey());
        // Saving lets the user be read back through user storage, so the checks below run on what
        // was persisted and not on this object.
        user.save();

        // The stored user has no plain password.
        User stored = LibraryApp.getCurrent().getUserStorage().getUser("anna");
        assertNull(stored.getPassword());
        assertTrue(stored.hasAuthModule());

        // The wrong secret "1234" fails with code 26 and leaves the password unset, so a failed
        // try doesn't clear the way for the right one.
        assertEquals(26, error(cb -> stored.decryptAsync(pin, "1234", cb)).getCode());
        assertNull(stored.getPassword());

        AppTestSupport.<Void>answer(cb -> stored.decryptAsync(pin, "4711", cb));
        assertEquals("account-pw", stored.getPassword());

        // After resetAuthModule, even the right secret "4711" gives 26, so the stored encryption
        // can no longer be opened.
        stored.resetAuthModule();
        assertFalse(stored.hasAuthModule());
        assertEquals(26, error(cb -> stored.decryptAsync(pin, "4711", cb)).getCode());
    }

    /** Runs an async call that must fail and waits for its error. */
    private static IncrowdException error(Consumer<Callback<Void>> call) {
        // A one-element array, because the anonymous callback can only write through an
        // effectively final reference.
        final IncrowdException[] error = {null};
        call.accept(new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // Success is wrong here: the caller expects this call to fail.
                fail("no error");
            }

            @Override
            public void onError(IncrowdException exception) {
                error[0] = exception;
            }
        });
        // waitFor idles the main looper between polls and fails the test after 10 seconds without
        // an error.
        waitFor(() -> error[0] != null);
        return error[0];
    }

    // ---- push

    @Test
    public void pushPostsANotificationWhoseTapOpensLoginWithoutSession() {
        Application app = RuntimeEnvironment.getApplication();
        // The value pairs are read as key then value: user_id "5" and whitelabel_id "1" come back
        // as the int extras 5 and 1 on the started login intent.
        Notification posted = push("title", "Hello", "body", "A <b>new</b> message", "route", "", "username", "anna", "alias", "Anna",
                "user_id", "5", "whitelabel_id", "1", "channel", "default");
        assertNotNull("notification posted", posted);
        assertEquals("default", posted.getChannelId());

        PendingIntent tap = posted.contentIntent;
        // The tap goes to a broadcast receiver and not straight to an activity, so the receiver
        // can choose the screen when the tap arrives.
        assertTrue(shadowOf(tap).isBroadcastIntent());
        Intent tapIntent = shadowOf(tap).getSavedIntent();
        assertEquals(NotificationOpenReceiver.class.getName(), tapIntent.getComponent().getClassName());

        // With no valid session, the receiver must send the user to login and not to the message.
        assertFalse(LibraryApp.getCurrent().isCurrentSessionValid());
        // The saved broadcast is handed to a new receiver by hand, with the app as its context.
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
        // StartTest shows that no badge channel is created, and this push, on the badge channel,
        // leaves the notification manager with 0 notifications.
        push("title", "Count", "channel", "badge");
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications().size());
    }
}
