/*
 * Robolectric tests that walk the login flow from the login activity through the loading activity
 * to the content activity. The tests stand in for the system by replaying started intents and
 * activity results by hand. launchLogin and launch record every controller in the static sStarted
 * list, and stopActivities destroys those still alive after each test. startLoading takes the
 * loading request from the login screen, finishLoading hands the loading result back and returns
 * the content intent, and offer, enter and dialogShows reach into the dialog fragments the screens
 * show. mLogin holds the latest login controller, so tests destroy it before launching the next
 * login, as a new start of the app.
 */
package com.fendevo.android.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fendevo.android.core.R;
import com.fendevo.android.core.auth.AuthFactory;
import com.fendevo.android.core.auth.AuthPickerFragment;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.auth.biometrics.BiometricsLoginFragment;
import com.fendevo.android.core.auth.pin.PinLoginFragment;
import com.fendevo.android.core.testing.AppTestSupport;
import com.fendevo.android.core.testing.FingerprintSensor;
import com.fendevo.android.core.ui.activities.LoadingActivity;
import com.fendevo.android.core.ui.activities.LoginActivity;
import com.fendevo.android.core.ui.activities.SidebarActivity;
import com.welvodex.android.cdac.secure.SecurePreferences;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.fragment.settings.SettingsDefaultFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in through the login screen, the loading activity and the quick login modules, at the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    /** What each test started; stopped after it, as the app's receivers outlive the test otherwise. */
    private static final List<ActivityController<?>> sStarted = new ArrayList<>();
    /**
     * Controller of the latest login screen, replaced on every launchLogin.
     */
    private ActivityController<LoginActivity> mLogin;

    /**
     * Skips controllers already destroyed, since several tests end their login screen themselves.
     * The list is then cleared, so the next test starts with none recorded.
     */
    @After
    public void stopActivities() {
        for (ActivityController<?> controller : sStarted) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        sStarted.clear();
    }

    @Test
    public void passwordLoginIsCheckedByTheServerThenLoadsAndOpensTheSidebar() {
        LoginActivity login = launchLogin(false);
        // An empty password is rejected on the form itself: the password field gets an error and
        // the spinner stays invisible.
        submit(login, "alice", "");
        assertNotNull(((EditText) login.findViewById(R.id.login_password)).getError());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.spinner).getVisibility());

        // A wrong password is checked by the server, which leads to the failed-login dialog with
        // the invalid-credentials text. The session must stay invalid.
        submit(login, "alice", "wrong");
        waitFor(() -> dialogShows(login, "LoginFailedDialog", login.getString(R.string.dialog_credentials_invalid)));
        assertFalse(LibraryApp.getCurrent().isCurrentSessionValid());

        // The right password starts the loading activity, which offers quick login modules.
        // Answering None lets loading finish, and the login screen then starts the content
        // activity.
        submit(login, "alice", "secret");
        LoadingActivity loading = startLoading(login);
        click(offer(loading), login.getString(R.string.auth_none));
        Intent content = finishLoading(login, loading);
        // The content intent is checked by resolving it through the package manager. Any intent
        // that resolves to the sidebar activity passes, not only an explicit one.
        assertEquals(SidebarActivity.class.getName(), login.getPackageManager().resolveActivity(content, 0).activityInfo.name);
        assertEquals(7, LibraryApp.getCurrent().getCurrentUser().getApiUserId());
        assertNotNull(LibraryApp.getCurrent().getStorage());

        // Once the login screen is destroyed, a fresh one must prefill the user name of the last
        // login.
        mLogin.pause().stop().destroy();
        assertEquals("alice", ((EditText) launchLogin(false).findViewById(R.id.login_username)).getText().toString());
    }

    @Test
    public void serverStatusMessageShowsAtLogin() {
        LoginActivity login = launchLogin(false);
        // The title and the body of the server's status message are polled together, since the
        // dialog appears after the status request answers.
        waitFor(() -> dialogShows(login, "onStatusMessage", "Maintenance")
                && dialogShows(login, "onStatusMessage", "The service is down for maintenance on Sunday from 22:00."));
    }

    @Test
    public void pinSetUpInSettingsAfterAChallengeIsOfferedFirstAtTheNextLogin() {
        // Tapping the auth row in settings first asks for the current password. Only after that
        // check does the module picker open.
        SidebarActivity sidebar = logInAndOpenSidebar("bob", "builder");
        start(sidebar, "settings", "default", SettingsDefaultFragment.class);
        Fragment settings = top(sidebar);
        settings.getView().findViewById(R.id.auth_row).performClick();
        enter(settings, "builder");
        waitForScreen(sidebar, AuthPickerFragment.class);
        Fragment picker = top(sidebar);
        click((ListView) picker.getView(), sidebar.getString(R.string.auth_pin_name));
        // The first try gives a repeat that does not match, which the dialog rejects. The second
        // types 1234 twice, since enter copies the secret into the repeat field when none is
        // given.
        enter(picker, "1234", "1243");
        enter(picker, "1234");
        waitFor(() -> top(sidebar) instanceof SettingsDefaultFragment);
        assertEquals(AuthFactory.AUTH_KEY_PIN, LibraryApp.getCurrent().getUserStorage().getUser("bob").getAuthModuleKey());

        mLogin.pause().stop().destroy();
        // After setup, a new login screen opens straight on the PIN form, and the PIN alone is
        // enough to log in.
        LoginActivity login = launchLogin(false);
        waitFor(() -> login.getSupportFragmentManager().findFragmentById(R.id.login_container) instanceof PinLoginFragment);
        ((EditText) login.findViewById(R.id.login_pin)).setText("1234");
        login.findViewById(R.id.login_button).performClick();
        // The offer is not made again: the loading activity answers at once
        finishLoading(login, startLoading(login));
        assertTrue(LibraryApp.getCurrent().isCurrentSessionValid());
    }

    @Test
    public void fingerprintSetUpAtTheOfferOpensTheNextLogin() {
        LoginActivity login = launchLogin(false);
        submit(login, "alice", "secret");
        LoadingActivity loading = startLoading(login);
        // Turning the device shows the offer again, and the loading screen stays.
        offer(loading);
        // The last controller recorded is the loading activity. Recreating it must leave the old
        // instance unfinished, and the new instance must show the offer again.
        ActivityController<?> turned = sStarted.get(sStarted.size() - 1).recreate();
        assertFalse(loading.isFinishing());
        loading = (LoadingActivity) turned.get();
        click(offer(loading), login.getString(R.string.auth_bio_name));
        // Choosing fingerprint opens the biometric prompt. FingerprintSensor.recognise answers it
        // as a match, after which the module is stored for the user.
        waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        FingerprintSensor.recognise();
        finishLoading(login, loading);
        assertEquals(AuthFactory.AUTH_KEY_BIO, LibraryApp.getCurrent().getUserStorage().getUser("alice").getAuthModuleKey());

        // The content activity closes, and with it the login screen; then the app is opened again.
        shadowOf(login).callOnActivityResult(LoginActivity.REQUEST_KILL_LOGIN, Activity.RESULT_CANCELED, null);
        assertFalse(LibraryApp.getCurrent().isCurrentSessionValid());
        LoginActivity next = launchLogin(false);
        waitFor(() -> next.getSupportFragmentManager().findFragmentById(R.id.login_container) instanceof BiometricsLoginFragment
                && ShadowBiometricPrompt.getCurrentPrompt() != null);
        FingerprintSensor.recognise();
        finishLoading(next, startLoading(next));
        assertTrue(LibraryApp.getCurrent().isCurrentSessionValid());

        // A stored password that can't be decrypted turns fingerprint login off: the password form follows.
        shadowOf(next).callOnActivityResult(LoginActivity.REQUEST_KILL_LOGIN, Activity.RESULT_CANCELED, null);
        // The stored fingerprint password is replaced with a value that cannot be decrypted. After
        // recognition, the password form must appear and the user's module key must be cleared.
        new SecurePreferences(LibraryApp.getCurrent()).edit().putString("bio_module_password-alice", "AAAAAAA=").apply();
        LoginActivity last = launchLogin(false);
        waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        FingerprintSensor.recognise();
        waitFor(() -> last.findViewById(R.id.login_password) != null);
        assertNull(LibraryApp.getCurrent().getUserStorage().getUser("alice").getAuthModuleKey());
    }

    @Test
    public void wrongPinsUpToTheMaximumResetQuickLoginAtLoginAndInSettings() {
        logInAndOpenSidebar("bob", "builder");
        // The PIN is bound directly instead of through the dialogs, so the next login opens the
        // PIN form.
        bindPin(LibraryApp.getCurrent().getCurrentUser());
        mLogin.pause().stop().destroy();
        LoginActivity login = launchLogin(false);
        waitFor(() -> login.getSupportFragmentManager().findFragmentById(R.id.login_container) instanceof PinLoginFragment);
        // Three wrong PINs in a row. Each round clears the old error first, so the wait sees this
        // round's error or the failed-login dialog rather than the previous one.
        for (int i = 0; i < 3; i++) {
            EditText pin = login.findViewById(R.id.login_pin);
            pin.setText("000" + i);
            pin.setError(null);
            login.findViewById(R.id.login_button).performClick();
            waitFor(() -> pin.getError() != null || login.getSupportFragmentManager().findFragmentByTag("LoginFailedDialog") != null);
        }
        // After the third wrong PIN, the max-attempts dialog shows and the form falls back to the
        // password field.
        waitFor(() -> dialogShows(login, "LoginFailedDialog", login.getString(R.string.auth_error_max_attempts)));
        assertNotNull(login.findViewById(R.id.login_password));
        mLogin.pause().stop().destroy();

        SidebarActivity sidebar = logInAndOpenSidebar("bob", "builder");
        bindPin(LibraryApp.getCurrent().getCurrentUser());
        start(sidebar, "settings", "default", SettingsDefaultFragment.class);
        Fragment settings = top(sidebar);
        settings.getView().findViewById(R.id.auth_row).performClick();
        // Three wrong PINs in the settings check dialog clear the module but leave the offer flag
        // set, so quick login is offered again later.
        for (int i = 0; i < 3; i++) {
            enter(settings, "000" + i);
        }
        waitFor(() -> dialogShows(sidebar, "BruteForceDialog", sidebar.getString(R.string.auth_error_max_attempts)));
        User saved = LibraryApp.getCurrent().getUserStorage().getUser("bob");
        assertNull(saved.getAuthModuleKey());
        assertTrue(saved.getOfferAuthModules());

        ((AlertDialog) ((DialogFragment) sidebar.getSupportFragmentManager().findFragmentByTag("BruteForceDialog")).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !LibraryApp.getCurrent().isCurrentSessionValid());
        Intent next = shadowOf(sidebar).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("incrowd.intent.extra.LOGOUT", false));
    }

    @Test
    public void userMigrationsRunOncePerUserAtLogin() {
        // A saved user bound to a PIN, plus a push preference stored under a separate per-user
        // key. The first login must move that preference into the user, remove the key and reset
        // the module.
        User stored = new User("bob");
        stored.setPassword("builder");
        bindPin(stored);
        new SecurePreferences(LibraryApp.getCurrent()).edit().putBoolean("incrowd.framework.PreferenceDefines__store_push_enabled_user_8", false).apply();
        // The login screen is started as after a logout, so it shows the password form.
        LoginActivity login = launchLogin(true);
        submit(login, "bob", "builder");
        LoadingActivity loading = startLoading(login);
        User user = LibraryApp.getCurrent().getCurrentUser();
        assertFalse(user.getNotificationsEnabled());
        assertFalse(new SecurePreferences(login).contains("incrowd.framework.PreferenceDefines__store_push_enabled_user_8"));
        assertNull(user.getAuthModuleKey());
        // The module that was reset is offered again; the user sets up a PIN there
        click(offer(loading), login.getString(R.string.auth_pin_name));
        // The PIN chosen at the offer is typed once. enter fills the repeat field with the same
        // value.
        enter(loading.getSupportFragmentManager().findFragmentByTag("OfferAuthModulesDialog"), "4321");
        finishLoading(login, loading);

        // A second login must keep the PIN set at the offer and the notification setting, which
        // shows that the migrations did not run again.
        mLogin.pause().stop().destroy();
        login = launchLogin(true);
        submit(login, "bob", "builder");
        finishLoading(login, startLoading(login));
        assertEquals(AuthFactory.AUTH_KEY_PIN, LibraryApp.getCurrent().getCurrentUser().getAuthModuleKey());
        assertFalse(LibraryApp.getCurrent().getCurrentUser().getNotificationsEnabled());
    }

    private LoginActivity launchLogin(boolean afterLogout) {
        // The logout extra is always put, true or false, so the login screen always receives an
        // explicit value.
        mLogin = launch(LoginActivity.class, new Intent().putExtra("incrowd.intent.extra.LOGOUT", afterLogout));
        return mLogin.get();
    }

    private static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        // setup drives the activity through creation to resumed and visible. The controller is
        // recorded so stopActivities can destroy it after the test.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        sStarted.add(controller);
        return controller;
    }

    /** Logs in on the password form, answers the offer with "None" and opens the content activity. */
    private SidebarActivity logInAndOpenSidebar(String userName, String password) {
        LoginActivity login = launchLogin(false);
        submit(login, userName, password);
        LoadingActivity loading = startLoading(login);
        click(offer(loading), login.getString(R.string.auth_none));
        return launch(SidebarActivity.class, finishLoading(login, loading)).get();
    }

    /** Binds the user to the PIN module with the PIN 1234 and saves it. */
    private static void bindPin(User user) {
        // The binding is reported through a callback, which is handed to the support class's
        // answer together with the call. save follows, so the stored user carries the PIN module.
        AppTestSupport.<Void>answer(cb -> user.encryptAsync(LibraryApp.getCurrent().getAuthFactory().getModule(AuthFactory.AUTH_KEY_PIN), "1234", cb));
        user.save();
    }

    private static void submit(LoginActivity login, String userName, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(userName);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    /** Starts the loading activity the login screen asked for, as the system would. */
    private static LoadingActivity startLoading(LoginActivity login) {
        // Waits until the login screen has asked for a result. The request code is then checked,
        // so any other started activity fails the test.
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LoginActivity.REQUEST_LOADING, started.requestCode);
        return launch(LoadingActivity.class, started.intent).get();
    }

    /** Hands the loading activity's result back to the login screen; returns the content activity's intent it starts. */
    private static Intent finishLoading(LoginActivity login, LoadingActivity loading) {
        // The loading activity finishes itself with its result, which is fed back to the login
        // screen. The login screen must then start the content activity under the kill-login
        // request code, and that intent is returned.
        waitFor(loading::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(loading).getResultCode());
        shadowOf(login).callOnActivityResult(LoginActivity.REQUEST_LOADING, Activity.RESULT_OK, shadowOf(loading).getResultIntent());
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LoginActivity.REQUEST_KILL_LOGIN, started.requestCode);
        return started.intent;
    }

    private static ListView offer(LoadingActivity loading) {
        // Both the fragment and its showing dialog are polled. The list of modules is then found
        // by searching the dialog's view tree.
        waitFor(() -> loading.getSupportFragmentManager().findFragmentByTag("OfferAuthModulesDialog") != null);
        DialogFragment offer = (DialogFragment) loading.getSupportFragmentManager().findFragmentByTag("OfferAuthModulesDialog");
        waitFor(() -> offer.getDialog() != null && offer.getDialog().isShowing());
        return listIn(offer.getDialog().getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first ListView, including the view itself, or null when
     * the tree has none. For a view that is not a group, the loop condition fails at once.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Enters the secret (and its repeat where the dialog asks twice) into the auth dialog the fragment shows, and confirms. */
    private static void enter(Fragment parent, String secret, String... repeat) {
        // Waits until the parent's first child fragment has a dialog. That fragment is taken as
        // the auth dialog.
        waitFor(() -> !parent.getChildFragmentManager().getFragments().isEmpty()
                && ((DialogFragment) parent.getChildFragmentManager().getFragments().get(0)).getDialog() != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) parent.getChildFragmentManager().getFragments().get(0)).getDialog();
        EditText field = dialog.findViewById(R.id.secret);
        EditText again = dialog.findViewById(R.id.secret_repeat);
        field.setText(secret);
        // Without a repeat, the secret goes into both fields. Errors are cleared before
        // confirming, so the wait below sees only this submission's outcome: an error on either
        // field, or the dialog closing.
        again.setText(repeat.length > 0 ? repeat[0] : secret);
        field.setError(null);
        again.setError(null);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> field.getError() != null || again.getError() != null || !dialog.isShowing());
    }

    private static boolean dialogShows(FragmentActivity activity, String tag, String text) {
        // True only when the tagged fragment is a dialog fragment whose dialog is showing and
        // contains the text. A missing tag gives false.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                && ((DialogFragment) fragment).getDialog().isShowing() && hasText(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), text);
    }
}
