/*
 * Base class for the urgent tests. Before each test it resets UrgentGuard's statics, deletes the
 * start count, starts an UrgentServer serving version 7 of PATCH, and points ChannelConfig's API
 * and CDN hosts at it. After each test it resets the statics again and stops the server. The
 * reflection helpers read and set private statics and the main handler's callback. await polls a
 * condition while draining the main looper.
 */
package com.bytedance.urgent;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;

import com.alvabex.android.common.businesslib.channel.ChannelConfig;
import com.alvabex.stubserver.LoopbackPlainHttp;
import com.alvabex.stubserver.UrgentServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipFile;
import java.util.concurrent.Callable;

import jdk.security.jarsigner.JarSigner;

import static org.robolectric.Shadows.shadowOf;

/** Common set-up of the urgent tests: loopback hosts and a fresh guard state per test. */
abstract class UrgentTestSupport {
    /** The app's signing key: setUp gives the app's package info its certificate, as an install does. */
    static final KeyStore.PrivateKeyEntry APP_KEY = newKey();
    /** A patch jar signed with the app's key. */
    static final byte[] PATCH = signedPatch(APP_KEY);
    /**
     * Refreshed per test, because the files dir changes between tests.
     */
    Application app;
    UrgentServer server;

    @Before
    public void setUpUrgent() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The signature check compares patches against this certificate, so only patches signed
        // with APP_KEY pass.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(APP_KEY.getCertificate().getEncoded())};
        resetGuard();
        // Without this, a count left by an earlier test would make the first start look like a
        // repeat.
        new File(app.getFilesDir(), "startup.json").delete();
        // Version 7 is why the tests expect a file named 7.patch.
        server = new UrgentServer(7, PATCH).start();
        setStatic(ChannelConfig.class, "apiHost", server.hostAndPort());
        setStatic(ChannelConfig.class, "cdnHost", server.cdnHostAndPort());
        LoopbackPlainHttp.install();
    }

    // statics live on between tests of one sandbox, whose files dir changes per test
    static void resetGuard() throws Exception {
        // A null filesDirPath makes the guard resolve the current test's files dir again.
        setStatic(UrgentGuard.class, "filesDirPath", null);
        setStatic(UrgentGuard.class, "lastStartTime", 0L);
        setStatic(UrgentGuard.class, "disabled", false);
        setStatic(UrgentGuard.class, "disabledOne", false);
        setStatic(HostResolver.class, "interceptEnabled", true);
        UrgentGuard.failCount = 0;
        UrgentGuard.deviceId = null;
        UrgentGuard.channel = null;
        // Clearing the hook means mainHandlerCallback stays null unless tryFix installs one.
        setMainHandlerCallback(null);
    }

    @After
    public void tearDownUrgent() throws Exception {
        resetGuard();
        server.shutdown();
    }

    /** A new RSA key with its self-signed certificate, made with the JDK's keytool. */
    static KeyStore.PrivateKeyEntry newKey() {
        try {
            File store = new File(Files.createTempDirectory("patch-key").toFile(), "key.p12");
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "key", "-keyalg", "RSA", "-dname", "CN=patch", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", "password").redirectErrorStream(true).start();
            // keytool's output is read fully before waiting, so it cannot block on a full pipe.
            keytool.getInputStream().readAllBytes();
            keytool.waitFor();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keyStore.load(in, "password".toCharArray());
            }
            return (KeyStore.PrivateKeyEntry) keyStore.getEntry("key", new KeyStore.PasswordProtection("password".toCharArray()));
        } catch (Exception e) {
            // Any failure becomes unchecked, so a failed static key or patch set-up stops the test
            // class.
            throw new IllegalStateException(e);
        }
    }

    /** A patch jar (one classes.dex) signed with the key, as jarsigner signs it. */
    static byte[] signedPatch(KeyStore.PrivateKeyEntry key) {
        try {
            // The jar is signed from a temporary unsigned copy into memory, and the bytes are
            // returned.
            File jar = Files.createTempFile("patch", ".jar").toFile();
            try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
                out.putNextEntry(new JarEntry("classes.dex"));
                out.write("patch-bytes".getBytes());
            }
            ByteArrayOutputStream signed = new ByteArrayOutputStream();
            try (ZipFile zip = new ZipFile(jar)) {
                new JarSigner.Builder(key).build().sign(zip, signed);
            }
            return signed.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        // Passing null as the target works because the field is static; setAccessible also opens
        // private fields.
        f.set(null, value);
    }

    /** The callback UrgentGuard sets on ActivityThread.mH. */
    static Handler.Callback mainHandlerCallback() throws Exception {
        // Null when no callback is installed on mH.
        return (Handler.Callback) mCallback().get(mainHandler());
    }

    private static void setMainHandlerCallback(Handler.Callback cb) throws Exception {
        mCallback().set(mainHandler(), cb);
    }

    private static Field mCallback() throws Exception {
        Field f = Handler.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        return f;
    }

    private static Object mainHandler() throws Exception {
        // ActivityThread is hidden from the SDK, so its current instance and its mH field are
        // reached through reflection.
        Class<?> at = Class.forName("android.app.ActivityThread");
        Object thread = at.getDeclaredMethod("currentActivityThread").invoke(null);
        Field h = at.getDeclaredField("mH");
        h.setAccessible(true);
        return h.get(thread);
    }

    static boolean await(Callable<Boolean> condition) throws Exception {
        // Up to 400 rounds of 20 ms each, about 8 s, draining the main looper before each check so
        // posted callbacks run. It returns false on timeout, and callers assert on the result.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
