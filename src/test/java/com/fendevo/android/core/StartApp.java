/*
 * Drives a single test that replays user steps on the app under Robolectric and prints what each
 * step leaves on screen. start launches the launcher activity and waits for the app to go quiet.
 * For each step it then calls perform, waits again and calls show. Failed steps are collected and
 * thrown together at the end, so later steps still run. A private stack stands in for the system's
 * task: launch pushes controllers, and settle pops finished activities and delivers their results.
 * find searches the shown windows topmost first, so a dialog is searched before the activity below
 * it.
 */
package com.fendevo.android.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.*;
import android.hardware.biometrics.BiometricPrompt;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.*;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.fendevo.android.core.app.notification.FirebaseNotificationService;
import com.fendevo.android.core.testing.FingerprintSensor;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import java.io.*;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Executor;
import java.util.function.Predicate;
import java.util.regex.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import stubs.AndroidKeyStoreStub;
import stubs.StubApiServer;

/**
 * The start: runs the app as Android would (the manifest's Application and launcher activity, and every
 * activity the app starts, results handed back) against the stub API server, and plays the user's part
 * with the steps of -Dsteps="a;b;...": type:idName=text, enter:idName (the field's keyboard action),
 * click:idName or visible text[*n], menu:title (app bar or sidebar), row:n (0-based, the visible list),
 * scroll:n (the list to row n), back, wait, launch (from the launcher again), link:text or href (of a
 * text or a web page), js:method[=arg] (the page's bridge), upload (the page's file input), pick:file (the gallery
 * or camera answers), push:key=value,... (a data message), notification:n (tap it), token:value,
 * fingerprint[:wrong|:cancel] (the sensor, while the system's prompt is open).
 * It plays the device's calendar app, web engine, gallery, camera, fingerprint sensor and Firebase; other apps'
 * intents are printed.
 * After the start and after each step it prints the texts on screen and writes target/start-n.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Group 1 is the href and group 2 is the link's inner HTML. Matching ignores case and spans
     * lines, and the href must be in double quotes.
     */
    private static final Pattern LINK = Pattern.compile("(?is)<a\\b[^>]*?href=\"([^\"]*)\"[^>]*>(.*?)</a>");

    private static StubApiServer sServer;

    /** The task's activities, top first, and the request code each was started for (-1: none). */
    private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
    /**
     * The request code of each started activity, looked up when it finishes to decide whether its
     * opener gets onActivityResult.
     */
    private final Map<Activity, Integer> mRequestCodes = new HashMap<>();
    /**
     * The decor views of every activity ever started, so windows() can tell activity windows apart
     * from dialogs and pop-ups.
     */
    private final List<View> mActivityWindows = new ArrayList<>();
    private Application mApp;
    /**
     * The activity whose shadow settle polls for new start requests.
     */
    private Activity mFirst;
    private CharSequence mLastToast;
    /** The app's last request to another app that waits for its answer, and who asked. */
    private ShadowActivity.IntentForResult mPending;
    /**
     * The activity that receives the answer when a pick step replies.
     */
    private Activity mPendingFrom;

    @BeforeClass
    public static void startServer() throws Exception {
        AndroidKeyStoreStub.install();
        sServer = StubApiServer.start(0);
        // Port 0 is passed, and the port actually in use is read back through getPort to build the
        // API URL, which is published as a system property.
        System.setProperty("incrowd.api.url", "http://127.0.0.1:" + sServer.getPort() + "/api/");
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
        // Clearing the property keeps it from carrying over into other test classes run in the
        // same JVM.
        System.clearProperty("incrowd.api.url");
    }

    @Test
    public void start() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // The device's calendar app takes new events.
        ResolveInfo calendar = new ResolveInfo();
        calendar.activityInfo = new ActivityInfo();
        calendar.activityInfo.packageName = "com.android.calendar";
        calendar.activityInfo.name = "com.android.calendar.EditEventActivity";
        // Registers a calendar activity for the insert-event intent, so a resolve query for that
        // intent finds one.
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI), calendar);
        launch(mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName()), -1);
        // Allows up to 8 s for the first screen and the requests it makes at startup.
        waitForApp(8000);
        show(0, "start");
        List<String> failed = new ArrayList<>();
        int n = 0;
        // An empty or missing steps property yields one empty piece, which the trim check skips,
        // so only the start screen is shown.
        for (String step : System.getProperty("steps", "").split(";")) {
            if ((step = step.trim()).isEmpty()) continue;
            try {
                perform(step);
            } catch (Exception | AssertionError e) {
                failed.add(step + ": " + e);
                System.out.println("!! step failed: " + step + ": " + e);
            }
            // A wait step waits up to 10 s and every other step up to 2.5 s. Each wait ends early
            // after 800 ms of quiet.
            waitForApp(step.equals("wait") ? 10000 : 2500);
            show(++n, step);
        }
        if (!failed.isEmpty()) throw new AssertionError("failed steps: " + failed);
    }

    private void perform(String step) throws Exception {
        // For example, "type:name=Ann" gives the verb "type" and the argument "name=Ann". "back"
        // has no colon, so the verb is "back", and Math.min makes the argument empty instead of
        // reading past the end.
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.substring(Math.min(step.length(), verb.length() + 1));
        // Read before the step runs, so back can close a showing dialog first.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (verb.equals("type")) {
            // Only the first '=' splits the argument, so the typed text may itself contain '='. A
            // name that is not found resolves to 0, which the getId check excludes, so it matches
            // no view.
            String name = arg.substring(0, arg.indexOf('='));
            ((TextView) find(v -> v.getId() != 0 && v.getId() == id(name), name)).setText(arg.substring(arg.indexOf('=') + 1));
        } else if (verb.equals("click")) {
            // "OK*3" splits into the target "OK" and 3 taps. Without a star, one tap is made.
            Matcher times = Pattern.compile("(.*)\\*(\\d+)").matcher(arg);
            String target = times.matches() ? times.group(1) : arg;
            // A view matches if its id has the target's name, or if a TextView's trimmed text or a
            // content description equals the target, ignoring case for the texts.
            View view = find(v -> (v.getId() != 0 && v.getId() == id(target)) || (v instanceof TextView && target.equalsIgnoreCase(((TextView) v).getText().toString().trim()))
                    || (v.getContentDescription() != null && target.equalsIgnoreCase(v.getContentDescription().toString())), target);
            // n taps with no time between them
            for (int i = times.matches() ? Integer.parseInt(times.group(2)) : 1; i > 0; i--) click(view);
        } else if (verb.equals("menu")) {
            List<Menu> menus = new ArrayList<>();
            // a closed drawer's menu counts too: the user would open the drawer first
            for (View w : windows()) find(w, v -> v instanceof Toolbar ? !menus.add(((Toolbar) v).getMenu()) : v instanceof NavigationView && !menus.add(((NavigationView) v).getMenu()), true);
            for (Menu m : menus) for (int i = 0; i < m.size(); i++) {
                if (arg.equalsIgnoreCase(String.valueOf(m.getItem(i).getTitle()).trim())) {
                    // The first title match in window and tree order wins, and its action runs as
                    // a tap on the item would.
                    m.performIdentifierAction(m.getItem(i).getItemId(), 0);
                    return;
                }
            }
            throw new AssertionError("no menu item '" + arg + "'");
        } else if (verb.equals("row")) {
            int row = Integer.parseInt(arg);
            // A RecyclerView inside a NavigationView belongs to the sidebar, so it is skipped and
            // the row comes from the screen's own list.
            View list = find(v -> v instanceof AbsListView || (v instanceof RecyclerView && !(v.getParent() instanceof NavigationView)), "list");
            if (list instanceof AbsListView) {
                AbsListView lv = (AbsListView) list;
                // An AbsListView has children only for its visible rows, so the child index is the
                // row minus the first visible position. For example, row 12 with row 10 shown
                // first uses child 2.
                lv.performItemClick(lv.getChildAt(row - lv.getFirstVisiblePosition()), row, lv.getItemIdAtPosition(row));
            } else {
                ((RecyclerView) list).findViewHolderForAdapterPosition(row).itemView.performClick();
            }
        } else if (verb.equals("enter")) {
            TextView field = (TextView) find(v -> v.getId() != 0 && v.getId() == id(arg), arg);
            // The mask keeps only the action bits of imeOptions, for example IME_ACTION_DONE, so
            // the field's listener sees the action the keyboard's key would send.
            field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        } else if (verb.equals("scroll")) {
            ((AbsListView) find(v -> v instanceof AbsListView, "list")).setSelection(Integer.parseInt(arg));
        } else if (verb.equals("back")) {
            // A showing dialog takes back before the activity does, as on a device.
            if (dialog != null && dialog.isShowing()) dialog.onBackPressed();
            else if (!mStack.isEmpty()) mStack.peek().get().onBackPressed();
        } else if (verb.equals("launch")) {
            // the user closes the app, each activity finishing as back would close it, then opens it again
            for (int i = 0; i < 20 && !mStack.isEmpty(); i++) {
                mStack.peek().get().finish();
                settle();
            }
            launch(mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName()), -1);
        } else if (verb.equals("fingerprint")) {
            // the sensor: a recognised finger, an unrecognised one, or the prompt's cancel button
            if (arg.equals("wrong")) {
                ShadowBiometricPrompt.failCurrentSessionOnce();
            } else if (arg.equals("cancel")) {
                // The negative button's listener is reached by reflection and run on its own
                // executor, as a tap on the prompt's cancel button would run it.
                Object button = ReflectionHelpers.getField(ShadowBiometricPrompt.getCurrentPrompt(), "mNegativeButtonInfo");
                ReflectionHelpers.<Executor>getField(button, "executor").execute(() -> ReflectionHelpers.<DialogInterface.OnClickListener>getField(button, "listener")
                        .onClick(null, DialogInterface.BUTTON_NEGATIVE));
            } else {
                FingerprintSensor.recognise();
            }
        } else if (verb.equals("link")) {
            View view = find(v -> (v instanceof TextView && span((TextView) v, arg) != null) || (v instanceof WebView && href((WebView) v, arg) != null), "link " + arg);
            if (view instanceof TextView) {
                // The span's own onClick runs, as a tap on that text would.
                span((TextView) view, arg).onClick(view);
            } else {
                // a tap on a page's link: the page's client may take it, else the web view loads it
                WebView web = (WebView) view;
                String href = href(web, arg);
                if (shadowOf(web).getWebViewClient() == null || !shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href)) web.loadUrl(href);
            }
        } else if (verb.equals("js")) {
            String name = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
            for (Object bridge : bridges(webView()).values()) {
                for (Method method : bridge.getClass().getMethods()) {
                    if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                        // A method with a parameter gets the text after '=' as its single
                        // argument. A step without '=' naming a method with a parameter throws.
                        Object result = method.getParameterCount() == 0 ? method.invoke(bridge) : method.invoke(bridge, arg.substring(name.length() + 1));
                        if (method.getReturnType() != void.class) System.out.println(">> the page's script got " + name + "() = " + result);
                        return;
                    }
                }
            }
            throw new AssertionError("no bridge method '" + name + "'");
        } else if (verb.equals("upload")) {
            WebView web = webView();
            // The chooser's callback only prints the URIs it is given, and no chooser parameters
            // are passed.
            web.getWebChromeClient().onShowFileChooser(web, uris -> System.out.println(">> the page's file input got " + Arrays.toString(uris)), null);
        } else if (verb.equals("pick")) {
            if (mPending == null) throw new AssertionError("no request to another app waits for an answer");
            File file = new File(arg).getAbsoluteFile();
            // An EXTRA_OUTPUT Uri marks a camera request. Any other request is answered as a
            // gallery pick whose data is the file's Uri.
            Uri output = mPending.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Intent answer = null;
            if (output != null) {
                // the camera writes the picture where it was asked to
                try (OutputStream out = mApp.getContentResolver().openOutputStream(output)) { Files.copy(file.toPath(), out); }
            } else {
                answer = new Intent().setData(Uri.fromFile(file));
            }
            ShadowActivity.IntentForResult request = mPending;
            // Cleared before the answer is delivered, so each request is answered at most once
            // even if the result handler throws.
            mPending = null;
            shadowOf(mPendingFrom).callOnActivityResult(request.requestCode, Activity.RESULT_OK, answer);
        } else if (verb.equals("push")) {
            Map<String, String> data = new HashMap<>();
            // Each pair splits at its first '=', so a value may contain '=' but not ','.
            for (String pair : arg.split(",")) data.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            // A fresh service instance receives the message directly, as Firebase would deliver
            // it.
            Robolectric.setupService(FirebaseNotificationService.class).onMessageReceived(new RemoteMessage.Builder("start@push").setData(data).build());
            List<Notification> posted = notifications();
            for (int i = 0; i < posted.size(); i++) {
                // Every posted notification is listed, not only new ones, and numbered with the
                // index the notification step takes.
                System.out.println(">> notification " + i + " on channel " + posted.get(i).getChannelId() + ": " + posted.get(i).extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + posted.get(i).extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        } else if (verb.equals("notification")) {
            // The index counts notifications without group summaries, matching the numbers printed
            // after a push.
            notifications().get(Integer.parseInt(arg)).contentIntent.send();
        } else if (verb.equals("token")) {
            // The new token reaches the app's service as Firebase would hand it over.
            Robolectric.setupService(FirebaseNotificationService.class).onNewToken(arg);
        } else if (!verb.equals("wait")) {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** Starts an activity of this app as the system would (task flags, singleTop); other apps' intents are only reported. */
    private void launch(Intent intent, int requestCode) throws Exception {
        ComponentName cn = intent.getComponent();
        // An explicit intent keeps its component. An implicit one is resolved through the package
        // manager, and if that finds nothing it is reported with no component.
        ResolveInfo ri = cn != null ? null : mApp.getPackageManager().resolveActivity(intent, 0);
        if (ri != null) cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        if (cn == null || !cn.getPackageName().equals(mApp.getPackageName())) {
            System.out.println(">> intent for another app: " + intent.getAction() + (intent.getData() == null ? "" : " " + intent.getData()) + (intent.getType() == null ? "" : " " + intent.getType())
                    + (intent.getExtras() == null ? "" : " " + extras(intent)));
            // Only requests made for a result (request code 0 or more) wait for a pick step, and
            // the asker is the activity on top at that moment.
            if (requestCode >= 0) {
                mPending = new ShadowActivity.IntentForResult(intent, requestCode, null);
                mPendingFrom = mStack.peek().get();
            }
            return;
        }
        String name = cn.getClassName();
        int flags = intent.getFlags();
        // singleTop applies if either the intent flag or the manifest's launchMode asks for it.
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || mApp.getPackageManager().getActivityInfo(cn, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        boolean clearTask = (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        // Example: with stack C, B, A (top first) and CLEAR_TOP for A, the loop pops C and then B.
        // Unless A is singleTop, it also pops A, so a fresh A starts. CLEAR_TASK pops everything.
        if (clearTask || ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && mStack.stream().anyMatch(c -> c.get().getClass().getName().equals(name)))) {
            while (!mStack.isEmpty() && (clearTask || !(singleTop && isTop(name)))) {
                boolean target = isTop(name);
                mStack.pop().pause().stop().destroy();
                if (target && !clearTask) break;
            }
        }
        if (singleTop && isTop(name)) {
            // A singleTop activity already on top gets onNewIntent between pause and resume
            // instead of a new instance being created.
            mStack.peek().pause().newIntent(intent).resume();
            return;
        }
        // The activity below is paused and stopped before the new one runs its setup.
        if (!mStack.isEmpty()) mStack.peek().pause().stop();
        System.out.println(">> start " + cn.getShortClassName() + " " + intent);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent.setComponent(cn));
        mStack.push(controller);
        // Keyed by instance so settle can find the code when this activity finishes. A value of -1
        // means its ending delivers no result.
        mRequestCodes.put(controller.get(), requestCode);
        // Only the decor views recorded here are left out of the extra windows list.
        mActivityWindows.add(controller.get().getWindow().getDecorView());
        if (mFirst == null) mFirst = controller.get();
        // setup runs create, start, post-create, resume and visible on the new activity.
        controller.setup();
    }

    private static Map<String, Object> extras(Intent intent) {
        // The TreeMap sorts the keys, so printed extras always appear in the same order.
        Map<String, Object> extras = new TreeMap<>();
        for (String key : intent.getExtras().keySet()) extras.put(key, intent.getExtras().get(key));
        return extras;
    }

    private List<Notification> notifications() {
        List<Notification> shown = new ArrayList<>(shadowOf(mApp.getSystemService(NotificationManager.class)).getAllNotifications());
        // Group summaries are dropped, so the indices count only the notifications themselves.
        shown.removeIf(n -> (n.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        return shown;
    }

    private boolean isTop(String className) { return !mStack.isEmpty() && mStack.peek().get().getClass().getName().equals(className); }

    /** Follows finished and started activities until nothing changes; true if anything did. */
    private boolean settle() throws Exception {
        // A cap of 50 rounds stops activities that keep starting one another from looping forever,
        // and reaching the cap counts as a change.
        for (int round = 0; round < 50; round++) {
            if (!mStack.isEmpty() && mStack.peek().get().isFinishing()) {
                // launch recorded a code for every activity on the stack, so this lookup finds the
                // finishing activity's code.
                int requestCode = mRequestCodes.get(mStack.peek().get());
                ShadowActivity done = shadowOf(mStack.peek().get());
                System.out.println(">> finished " + mStack.peek().get().getClass().getSimpleName() + ", result " + done.getResultCode());
                mStack.pop().pause().stop().destroy();
                if (!mStack.isEmpty()) {
                    // The opener is restarted and gets onActivityResult before it resumes, which
                    // is when the platform delivers results, but only if it asked with a request
                    // code.
                    mStack.peek().restart();
                    if (requestCode >= 0) shadowOf(mStack.peek().get()).callOnActivityResult(requestCode, done.getResultCode(), done.getResultIntent());
                    mStack.peek().resume();
                }
            } else {
                // one queue (newest last) holds what activities and the Application context started
                List<ShadowActivity.IntentForResult> started = new ArrayList<>();
                // Inserting each request at index 0 reverses the order in which they were read
                // from the queue before they are launched.
                for (ShadowActivity.IntentForResult next; (next = shadowOf(mFirst).getNextStartedActivityForResult()) != null; ) started.add(0, next);
                // If nothing was started in a later round, the app has settled, and true tells
                // waitForApp that something changed.
                if (started.isEmpty()) return round > 0;
                for (ShadowActivity.IntentForResult next : started) launch(next.intent, next.requestCode);
            }
            // Runs posted main-thread work, so each round sees the effects of the one before.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return true;
    }

    /** Runs the main looper and follows activities until the app is quiet (background work done) or maxMs passed. */
    private void waitForApp(long maxMs) throws Exception {
        long end = System.currentTimeMillis() + maxMs;
        long quietSince = System.currentTimeMillis();
        // Ends once 800 ms of real time pass with the looper idle and no activity changes, or when
        // maxMs runs out.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 800) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            // Advances the looper's clock by 100 ms, so delayed posts fire without waiting that
            // long in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (settle() || busy) quietSince = System.currentTimeMillis();
            // The real sleep gives the API threads and the stub server time to answer.
            Thread.sleep(50);
        }
    }

    /** The shown windows, topmost last: the top activity's, then dialogs and pop-ups. */
    private List<View> windows() {
        List<View> result = new ArrayList<>();
        if (mStack.isEmpty()) return result;
        // Only the top activity's window is included, even when activities below it would still be
        // visible.
        result.add(mStack.peek().get().getWindow().getDecorView());
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            // Roots of any activity started here are skipped, even an earlier activity's, and so
            // are roots that are not shown.
            if (root != null && root.isShown() && !mActivityWindows.contains(root)) result.add(root);
        }
        return result;
    }

    /** The first shown view that passes the test, topmost window first; fails naming what when there is none. */
    private View find(Predicate<View> test, String what) {
        List<View> windows = windows();
        // Reversed so the topmost window is searched first, for example a dialog's OK button
        // before the screen's.
        Collections.reverse(windows);
        for (View w : windows) {
            View found = find(w, test, false);
            if (found != null) return found;
        }
        // When what is null, the method returns null instead of failing.
        if (what != null) throw new AssertionError("nothing on screen for '" + what + "'");
        return null;
    }

    private static View find(View v, Predicate<View> test, boolean hiddenToo) {
        // A hidden view hides its whole subtree unless hiddenToo is set, and the first match in
        // depth-first order wins.
        if (!hiddenToo && !v.isShown()) return null;
        if (test.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), test, hiddenToo);
            if (found != null) return found;
        }
        return null;
    }

    private int id(String name) {
        int id = mApp.getResources().getIdentifier(name, "id", mApp.getPackageName());
        // Falls back to the platform's own ids, such as android:id/button1 in alert dialogs.
        // Returns 0 when neither has the name.
        return id != 0 ? id : mApp.getResources().getIdentifier(name, "id", "android");
    }

    /** Clicks the view, or its nearest clickable parent, or its row when it sits in a list. */
    private static void click(View c) {
        while (!c.isClickable() && !c.hasOnClickListeners() && !(c.getParent() instanceof AdapterView) && c.getParent() instanceof View) c = (View) c.getParent();
        // The climb stops at the first clickable view, at a direct child of an AdapterView, or at
        // the root. A list row is clicked through its list, so the item listener runs with the
        // right position.
        if (c.isClickable() || c.hasOnClickListeners() || !(c.getParent() instanceof AdapterView)) {
            c.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) c.getParent();
            list.performItemClick(c, list.getPositionForView(c), list.getItemIdAtPosition(list.getPositionForView(c)));
        }
    }

    /** The web view's URL, the text and links of a page the app wrote itself, and what the page's script reads from the bridge. */
    private void showPage(WebView web) {
        System.out.println("  web: " + shadowOf(web).getLastLoadedUrl());
        // Only pages loaded from local files or assets can be read back; any other page prints
        // just its URL.
        String page = page(web);
        if (page != null) {
            System.out.println("  page: " + text(page));
            for (Matcher link = LINK.matcher(page); link.find(); ) System.out.println("  link: " + text(link.group(2)) + " -> " + unescape(link.group(1)));
        }
        bridges(web).forEach((name, bridge) -> {
            for (Method method : bridge.getClass().getMethods()) {
                // Only public, annotated, parameterless methods whose names start with get are
                // called.
                if (method.isAnnotationPresent(JavascriptInterface.class) && method.getParameterCount() == 0 && method.getName().startsWith("get")) {
                    System.out.println("  " + name + "." + method.getName() + "() = " + ReflectionHelpers.callInstanceMethod(bridge, method.getName()));
                }
            }
        });
    }

    /** The link of a shown text that shows that text. */
    private static ClickableSpan span(TextView view, String text) {
        if (!(view.getText() instanceof Spanned)) return null;
        Spanned spanned = (Spanned) view.getText();
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            // Compares the text the span covers, ignoring case.
            if (text.equalsIgnoreCase(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString())) return span;
        }
        return null;
    }

    /** The target of the page's link that shows that text or has that target. */
    private String href(WebView web, String arg) {
        for (Matcher link = LINK.matcher(Objects.toString(page(web), "")); link.find(); ) {
            // The href must match exactly after unescaping, and the link text must match ignoring
            // case after its tags are stripped.
            if (arg.equals(unescape(link.group(1))) || arg.equalsIgnoreCase(text(link.group(2)))) return unescape(link.group(1));
        }
        return null;
    }

    private WebView webView() {
        return (WebView) find(v -> v instanceof WebView, "web view");
    }

    private static Map<String, Object> bridges(WebView web) {
        // Reads Robolectric's private map of bridge names to objects, and the TreeMap copy orders
        // the bridges by name.
        return new TreeMap<>(ReflectionHelpers.<Map<String, Object>>getField(shadowOf(web), "javascriptInterfaces"));
    }

    /** The page the web view loaded from the app's files or assets, or null for a page from the net. */
    private String page(WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        if (url == null || !url.startsWith("file:")) return null;
        try (InputStream in = url.startsWith("file:///android_asset/") ? mApp.getAssets().open(url.substring(22)) : new FileInputStream(Uri.parse(url).getPath())) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A page that cannot be read counts as no page.
            return null;
        }
    }

    private static String text(String html) {
        // Head, script and style elements are removed with their content, images become [image],
        // and other tags become spaces. Then entities are decoded and whitespace is collapsed. For
        // example, "<p>a&amp;<b>b</b></p>" gives "a& b".
        return unescape(html.replaceAll("(?is)<(head|script|style)\\b.*?</\\1>", " ").replaceAll("(?s)<img\\b[^>]*>", "[image]").replaceAll("(?s)<[^>]*>", " ")).replaceAll("\\s+", " ").trim();
    }

    private static String unescape(String html) {
        // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
        return html.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    private void show(int n, String step) throws Exception {
        System.out.println("==== " + n + " [" + step + "] " + (mStack.isEmpty() ? "(no activity)" : mStack.peek().get().getClass().getSimpleName()));
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        // Compared by reference, so a toast is printed once rather than after every step while it
        // stays the latest.
        if (toast != null && toast != mLastToast) System.out.println("  toast: " + toast);
        BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
        if (prompt != null) System.out.println("  fingerprint prompt: " + prompt.getTitle() + " [" + prompt.getNegativeButtonText() + "]");
        mLastToast = toast;
        List<View> windows = windows();
        for (View w : windows) find(w, v -> {
            // An empty field shows its hint in brackets, and a password field shows one star per
            // character, so a typed password never appears in the printout.
            CharSequence text = !(v instanceof TextView) ? "" : ((TextView) v).getText().length() == 0 && ((TextView) v).getHint() != null
                    ? "[" + ((TextView) v).getHint() + "]" : ((TextView) v).getTransformationMethod() instanceof PasswordTransformationMethod
                    ? "*".repeat(((TextView) v).length()) : ((TextView) v).getText();
            // Check boxes and switches get [x] or [ ] in front of their text.
            if (v instanceof Checkable) text = (((Checkable) v).isChecked() ? "[x] " : "[ ] ") + text;
            if (text.length() > 0) System.out.println("  " + text.toString().replace('\n', ' '));
            if (v instanceof WebView) showPage((WebView) v);
            // Returning false makes find visit every shown view.
            return false;
        }, false);
        // Before its first layout the window has width 0, and no picture is written.
        if (windows.isEmpty() || windows.get(0).getWidth() == 0) return;
        View base = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View w : windows) {
            int save = canvas.save();
            // Each window is drawn centred on the activity's window.
            canvas.translate((base.getWidth() - w.getWidth()) / 2f, (base.getHeight() - w.getHeight()) / 2f);
            w.draw(canvas);
            canvas.restoreToCount(save);
        }
        // Files are named by step number, so the start screen is start-0.png. The target folder
        // must already exist.
        File png = new File("target", "start-" + n + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("  -> " + png);
    }
}
