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

import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.app.settings.AppSettings;
import com.alvabex.android.common.businesslib.common.network.NetHostUtils;
import com.alvabex.stubserver.LongConnectionServer;
import com.alvabex.stubserver.LoopbackPlainHttp;
import com.alvabex.stubserver.PrivacyReportServer;
import com.tv.icntv.SilentInstallerService;

import org.json.JSONObject;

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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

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
public class AppLauncher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // loopback stand-in servers start here
        // long connection: the stored web socket host points the app at it; the next settings update
        // (handed over here as the settings service would) makes the app connect again
        LongConnectionServer longConnection = new LongConnectionServer().start();
        NetHostUtils.setWebSocketUrl("ws", longConnection.host());
        AppSettings.getInstance().updateSettingsFromServer(new JSONObject());
        // privacy event reports: the stored API host points the app at the loopback report server
        PrivacyReportServer privacyReports = new PrivacyReportServer().start();
        NetHostUtils.setApiUrl("http", privacyReports.hostAndPort());
        LoopbackPlainHttp.install();

        Application app = RuntimeEnvironment.getApplication();
        // the silent installer of the package com.tv.icntv, bindable as on a device that has it
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(SilentInstallerService.ACTION).setPackage(SilentInstallerService.PACKAGE),
                new android.content.ComponentName(SilentInstallerService.PACKAGE, SilentInstallerService.class.getName()),
                new SilentInstallerService.Installer(app, app.getPackageManager()));
        BaseApplication inst = BaseApplication.getInst();
        System.out.println("Application booted: " + app.getClass().getName() + " " + inst.getVersion()
                + " (" + inst.getVersionCode() + "), channel " + inst.getChannel() + ", process " + Application.getProcessName());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // -Dlauncher.activity=<class> starts that declared activity by name instead, e.g. com.demo.main.MainActivity2
        String byName = System.getProperty("launcher.activity");
        if (byName != null) main = new Intent().setClassName(app, byName);
        Class<? extends Activity> launcher;
        try {
            launcher = Class.forName(byName != null ? byName : found.get(0).activityInfo.name).asSubclass(Activity.class);
        } catch (Exception e) {
            System.out.println("The home screen is not there yet: the app stops after booting the Application.");
            return;
        }
        Robolectric.buildActivity(launcher, main).setup();
        // let time pass as on a device, so delayed work (dialogs, animations) runs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int shot = 0;
        report(shot++);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            View root = topWindow();
            System.out.println("Key: " + line);
            if (root == null) break;
            int code = keyCode(line.trim());
            KeyEvent[] events = code != 0
                    ? new KeyEvent[]{new KeyEvent(KeyEvent.ACTION_DOWN, code), new KeyEvent(KeyEvent.ACTION_UP, code)}
                    : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(line.toCharArray());
            // through the window's input stages, as the system does, so that arrows move the focus
            if (!root.hasWindowFocus()) {
                root.getViewRootImpl().windowFocusChanged(true);
                shadowOf(Looper.getMainLooper()).idle();
            }
            for (KeyEvent event : events == null ? new KeyEvent[0] : events) {
                root.getViewRootImpl().dispatchInputEvent(event);
                shadowOf(Looper.getMainLooper()).idle();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            report(shot++);
        }
    }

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
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> list = (List<?>) views.get(instance);
        return list.isEmpty() ? null : (View) list.get(list.size() - 1);
    }

    private static void report(int shot) throws Exception {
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
        try {
            name += " " + root.getResources().getResourceEntryName(focused.getId());
        } catch (Exception noName) {
            // a view without an id name
        }
        System.out.println("Focused: " + name);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/screen-" + shot + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getPath());
    }

    private static void collectTexts(View view, StringBuilder out) {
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
