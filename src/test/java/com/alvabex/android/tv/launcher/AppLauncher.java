/*
 * Runs the whole app inside a single Robolectric test, driven by hand from main. Before the
 * Application starts, it brings up loopback servers, writes the preference files that point the
 * app's hosts at them, and registers a bindable silent-installer service. It then starts the
 * launcher activity, delivers the device ids and steps the looper clock. From then on it replays
 * stdin lines as key events through the top window's ViewRootImpl, and after each one it prints
 * the new toasts, the visible texts and the focused view, and saves a PNG. The activities list is
 * shared by run and idleFor: every activity the app starts is added to it, and every one that
 * finishes is removed and destroyed.
 */
package com.alvabex.android.tv.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.stubserver.LongConnectionServer;
import com.alvabex.stubserver.LoopbackPlainHttp;
import com.alvabex.stubserver.PluginConfigServer;
import com.alvabex.stubserver.PrivacyReportServer;
import com.alvabex.stubserver.SettingsServer;
import com.alvabex.stubserver.UpdateServer;
import com.alvabex.stubserver.UrgentServer;
import com.ss.android.deviceregister.DeviceRegisterManager;
import com.tv.icntv.SilentInstallerService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would on a 1920x1080 TV: the Application from the manifest, then the
 * launcher activity. Keys from stdin (up, down, left, right, enter, back, or a line of text) go to
 * the focused window; after each key the visible texts and the focused view are printed and the
 * screen is saved under target/screens/. Run: mvn -B test-compile && mvn -q -B exec:java
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppLauncher {
    /**
     * Used to build the data folder name that storePrefs writes into, so it must match the app's
     * package for the preferences to be found.
     */
    private static final String PACKAGE = "com.alvabex.android.tv";
    /**
     * Controllers of the activities still alive; idleFor adds the ones the app starts and removes
     * the finished ones.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * The number of toasts already printed, so that report prints only those that came after the
     * last key.
     */
    private static int shownToasts;

    /**
     * Runs the test through JUnitCore rather than a test runner, prints any failure traces, and
     * exits with 0 on success and 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // loopback stand-in servers; the privacy report server is the one API host and passes the
        // paths it doesn't answer on to the server that does
        UpdateServer update = new UpdateServer(10001, "1.1.0").start();
        PluginConfigServer plugins = new PluginConfigServer().start();
        UrgentServer urgent = new UrgentServer(1, new byte[]{0}).start();
        // LinkedHashMap keeps insertion order, so PrivacyReportServer receives the
        // /api/plugin/config/v3/ entry ahead of /api/plugin/config/, which is a prefix of it.
        Map<String, String> routes = new LinkedHashMap<>();
        routes.put("/check_version/", update.hostAndPort());
        routes.put("/update/", update.hostAndPort());
        routes.put("/api/plugin/config/v3/", urgent.hostAndPort());
        routes.put("/monitor/", urgent.hostAndPort());
        routes.put("/patch/", urgent.hostAndPort());
        routes.put("/api/plugin/config/", plugins.hostAndPort());
        routes.put("/plugins/", plugins.hostAndPort());
        // the settings the plug-in has the host fetch: one switch and one urgent order for a crash
        SettingsServer settings = new SettingsServer("{\"message\":\"success\",\"data\":{\"app\":{\"video_sp_block_enabled\":0,"
                + "\"urgent_orders\":{\"one_crash\":[{\"order\":\"clear_dir\",\"dir\":\"cache\"}]}}}}").start();
        routes.put(SettingsServer.PATH, settings.hostAndPort());
        PrivacyReportServer apiHost = new PrivacyReportServer().start(routes);
        LongConnectionServer longConnection = new LongConnectionServer().start();
        // settings stored before the start, as a developer leaves them on a device: the test-channel
        // developer hosts point the API and CDN hosts at loopback, and the host mapping makes the
        // plug-in server's host (api.example) one that the app rewrites to the API host
        storePrefs("main_app_debug", "<string name=\"enter_iptv_test_channel\">local</string>"
                + "<string name=\"developer_package_type\">wasu</string>"
                + "<string name=\"developer_api\">" + apiHost.hostAndPort() + "</string>"
                + "<string name=\"developer_cdn\">" + apiHost.hostAndPort() + "</string>");
        storePrefs("app_setting", "<set name=\"app_host_mapping\"><string>api.example</string></set>");
        // the stored web socket host (as NetHostUtils.setWebSocketUrl keeps it, for this channel and package type)
        storePrefs("host_domain_info", "<string name=\"web_socket_host\">" + longConnection.host() + "</string>"
                + "<string name=\"web_socket_schema\">ws</string><string name=\"channel_ptype\">localwasu</string>");

        // the Application starts here (lazily, after the settings above)
        Application app = RuntimeEnvironment.getApplication();
        LoopbackPlainHttp.install();
        // the silent installer of the package com.tv.icntv, bindable as on a device that has it
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(SilentInstallerService.ACTION).setPackage(SilentInstallerService.PACKAGE),
                new android.content.ComponentName(SilentInstallerService.PACKAGE, SilentInstallerService.class.getName()),
                new SilentInstallerService.Installer(app, app.getPackageManager()));
        // The app's own singleton, read after getApplication so that the Application's start has
        // already run.
        BaseApplication inst = BaseApplication.getInst();
        System.out.println("Application booted: " + app.getClass().getName() + " " + inst.getVersion()
                + " (" + inst.getVersionCode() + "), channel " + inst.getChannel() + ", process " + Application.getProcessName());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolves the manifest's launcher activities; an empty result makes found.get(0) below
        // throw.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // -Dlauncher.activity=<class> starts that declared activity by name instead, e.g. com.demo.main.MainActivity2
        String byName = System.getProperty("launcher.activity");
        // With the property set, the intent is replaced by an explicit one for that class, so the
        // activity starts with no launcher category.
        if (byName != null) main = new Intent().setClassName(app, byName);
        Class<? extends Activity> launcher;
        try {
            // A missing launcher entry (IndexOutOfBoundsException) or an unknown class name lands
            // in the catch, which returns normally, so the test passes after only the boot.
            launcher = Class.forName(byName != null ? byName : found.get(0).activityInfo.name).asSubclass(Activity.class);
        } catch (Exception e) {
            System.out.println("The home screen is not there yet: the app stops after booting the Application.");
            return;
        }
        // setup takes the activity through create, start, resume and visible; the idle that
        // follows runs whatever those steps posted to the main thread.
        activities.add(Robolectric.buildActivity(launcher, main).setup());
        shadowOf(Looper.getMainLooper()).idle();
        // the device register server's part, as over the network: once the first screen is up the
        // registration finishes and hands over the ids
        DeviceRegisterManager.onRegistered("1234567890", "9876543210");
        // let time pass as on a device, so delayed work (dialogs, animations, downloads) runs
        idleFor(5);
        // Numbers the screenshots: the first report writes screen-0.png, and each key after that
        // writes the next number.
        int shot = 0;
        report(shot++);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Reads until stdin closes, and stops early when no window is left to receive keys.
        for (String line; (line = in.readLine()) != null; ) {
            View root = topWindow();
            System.out.println("Key: " + line);
            if (root == null) break;
            int code = keyCode(line.trim());
            // A named key becomes a down and up pair of that key code. Any other line, keyCode
            // having returned 0 for it, is typed as characters through the virtual keyboard map,
            // which can return null when it has no events for the text.
            KeyEvent[] events = code != 0
                    ? new KeyEvent[]{new KeyEvent(KeyEvent.ACTION_DOWN, code), new KeyEvent(KeyEvent.ACTION_UP, code)}
                    : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(line.toCharArray());
            // through the window's input stages, as the system does, so that arrows move the focus
            if (!root.hasWindowFocus()) {
                root.getViewRootImpl().windowFocusChanged(true);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // When getEvents returned null, this sends nothing, but the line still leads to a
            // report.
            for (KeyEvent event : events == null ? new KeyEvent[0] : events) {
                root.getViewRootImpl().dispatchInputEvent(event);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // One more second of looper time after the key lets animations and delayed handlers
            // triggered by it run before the report.
            idleFor(1);
            report(shot++);
        }
    }

    /** Lets the seconds pass in steps; activities the app starts are built and resumed on top, finished ones destroyed. */
    private void idleFor(int seconds) throws Exception {
        // Advances the looper clock in 100 ms steps, ten steps per second; idleFor(5) makes 50
        // steps, i.e. 5 s of looper time. The 20 ms real sleep per step, about 1 s in all for
        // idleFor(5), gives background threads time to post their results.
        for (int step = 0; step < seconds * 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            // Drains every start request the app made during this step. An intent that resolves to
            // no activity is printed but not built.
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started, 0);
                System.out.println("Started: " + started);
                if (target != null) {
                    activities.add(Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), started).setup());
                }
            }
            // Iterates over a copy because finished controllers are removed from activities inside
            // the loop, and removing from the list being iterated would throw
            // ConcurrentModificationException.
            for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                if (controller.get().isFinishing()) {
                    activities.remove(controller);
                    System.out.println("Finished: " + controller.get().getClass().getName());
                    // Runs the remaining lifecycle steps, so the finished activity's onPause,
                    // onStop and onDestroy code runs as it would on a device.
                    controller.pause().stop().destroy();
                }
            }
        }
    }

    /** Stores preferences in the app's data folder before the Application starts (as XML, as Android keeps them). */
    public static void storePrefs(String name, String entries) throws Exception {
        // Writes into the data folder Robolectric gives the app, under shared_prefs, so it must be
        // called before getApplication starts the lazy Application. The entries are inserted into
        // the map element as they are, so the caller must pass well-formed preference XML.
        File dir = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists(PACKAGE + "-dataDir").toFile(), "shared_prefs");
        dir.mkdirs();
        Files.write(new File(dir, name + ".xml").toPath(),
                ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>" + entries + "</map>").getBytes("UTF-8"));
    }

    /**
     * 0 means no named key, and run then types the line as text.
     */
    private static int keyCode(String key) {
        switch (key) {
            case "up": return KeyEvent.KEYCODE_DPAD_UP;
            case "down": return KeyEvent.KEYCODE_DPAD_DOWN;
            case "left": return KeyEvent.KEYCODE_DPAD_LEFT;
            case "right": return KeyEvent.KEYCODE_DPAD_RIGHT;
            case "enter": return KeyEvent.KEYCODE_DPAD_CENTER;
            case "back": return KeyEvent.KEYCODE_BACK;
            default: return 0;
        }
    }

    /** The window on top (the last root view the window manager holds). */
    private static View topWindow() throws Exception {
        // Reads the hidden WindowManagerGlobal singleton's mViews list by reflection. Roots are
        // appended as windows are added, so the last entry is the newest window, such as a dialog
        // shown over an activity.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> list = (List<?>) views.get(instance);
        return list.isEmpty() ? null : (View) list.get(list.size() - 1);
    }

    private static void report(int shot) throws Exception {
        // the toasts shown since the last key
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // The shown-toast list only grows, so the sublist from the saved count holds exactly the
        // toasts that are new since the previous report.
        for (Toast toast : toasts.subList(shownToasts, toasts.size())) {
            System.out.println("Toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
        }
        shownToasts = toasts.size();
        View root = topWindow();
        if (root == null) {
            System.out.println("No window is showing.");
            return;
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        View focused = root.findFocus();
        System.out.println("Texts:" + texts);
        String name = focused == null ? "none" : focused.getClass().getSimpleName();
        // With no focused view, getId on null throws and the name stays "none". A view without an
        // id entry name makes getResourceEntryName throw, and only the class name remains.
        try {
            name += " " + root.getResources().getResourceEntryName(focused.getId());
        } catch (Exception noName) {
            // a view without an id name
        }
        System.out.println("Focused: " + name);
        // createBitmap rejects a zero width or height, as for a root not yet laid out, so each
        // size is raised to at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The folder comes from the build.out system property and defaults to target, giving for
        // example target/screens/screen-0.png.
        File file = new File(System.getProperty("build.out", "target") + "/screens/screen-" + shot + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getPath());
    }

    private static void collectTexts(View view, StringBuilder out) {
        // An invisible or gone view is skipped with its whole subtree; the texts of the rest come
        // in depth-first child order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
