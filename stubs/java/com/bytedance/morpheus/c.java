// Stand-in for the plug-in download SDK's entry (com.bytedance.morpheus.c, obfuscated). It asks the
// plug-in config server through the host adapter's POST (body {"plugin":[{"packagename","versioncode"}]}
// of the installed plug-ins; answer {"data":{"plugin":[{"packagename","versioncode","url","backup_urls",
// "md5","release_type"}]}}), downloads the offered packages that are newer than the installed ones with
// OkHttp into the plug-in download folder, reports 11000, installs them through the plug-in manager and
// reports 21000. The work runs on one background thread.
package com.bytedance.morpheus;

import android.util.Log;

import com.bytedance.mira.helper.PluginDirHelper;
import com.bytedance.mira.plugin.PluginManager;
import com.bytedance.mira.pm.PluginPackageManager;
import com.bytedance.morpheus.mira.d.d;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class c {
    private static final String TAG = "Morpheus";
    public static final String CONFIG_URL = "https://api.example/api/plugin/config/v2/";
    private static final int MAX_LENGTH = 33554432;
    private static volatile a_2 sAdapter;
    private static final List<com.bytedance.morpheus.a.b> sStateListeners = new CopyOnWriteArrayList<>();
    private static final List<d> sPhaseListeners = new CopyOnWriteArrayList<>();
    private static final Map<String, com.bytedance.morpheus.a.a> sStates = new ConcurrentHashMap<>();
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    private static final OkHttpClient sClient = new OkHttpClient();

    public static void a(a_2 adapter) {
        sAdapter = adapter;
    }

    /** Force download: asks the config server now and fetches the package if it is offered newer. */
    public static void a(final String packageName) {
        download(packageName, false);
    }

    public static void a(com.bytedance.morpheus.a.b listener) {
        sStateListeners.add(listener);
    }

    public static void b(com.bytedance.morpheus.a.b listener) {
        sStateListeners.remove(listener);
    }

    public static com.bytedance.morpheus.a.a b(String packageName) {
        return packageName == null ? null : sStates.get(packageName);
    }

    public static void addPhaseListener(d listener) {
        sPhaseListeners.add(listener);
    }

    /** All newer packages of a fresh config. */
    public static void downloadAll() {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<com.bytedance.morpheus.mira.b.a> plugins = requestConfig();
                if (plugins != null) {
                    for (com.bytedance.morpheus.mira.b.a plugin : plugins) {
                        if (plugin.b > PluginPackageManager.getInstalledPluginVersion(plugin.a)) {
                            fetchAndInstall(plugin);
                        }
                    }
                }
            }
        });
    }

    /** One package; with useCache the last config is used when it names the package. */
    public static void download(final String packageName, final boolean useCache) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                com.bytedance.morpheus.mira.b.a plugin = useCache
                        ? com.bytedance.morpheus.mira.b.c.a().a(packageName) : null;
                if (plugin == null && requestConfig() != null) {
                    plugin = com.bytedance.morpheus.mira.b.c.a().a(packageName);
                }
                if (plugin == null) {
                    setState(packageName, com.bytedance.morpheus.a.a.STATE_FAILED, -1);
                } else if (plugin.b > PluginPackageManager.getInstalledPluginVersion(packageName)) {
                    fetchAndInstall(plugin);
                }
            }
        });
    }

    private static List<com.bytedance.morpheus.mira.b.a> requestConfig() {
        a_2 adapter = sAdapter;
        if (adapter == null) {
            return null;
        }
        try {
            JSONArray installed = new JSONArray();
            for (String name : PluginPackageManager.getInstalledPackageNames()) {
                installed.put(new JSONObject().put("packagename", name)
                        .put("versioncode", PluginPackageManager.getInstalledPluginVersion(name)));
            }
            byte[] body = new JSONObject().put("plugin", installed).toString().getBytes("UTF-8");
            String response = adapter.a(MAX_LENGTH, CONFIG_URL, body, "application/json; charset=utf-8");
            if (response == null || response.isEmpty()) {
                return null;
            }
            JSONArray array = new JSONObject(response).getJSONObject("data").optJSONArray("plugin");
            List<com.bytedance.morpheus.mira.b.a> plugins = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                com.bytedance.morpheus.mira.b.a plugin = new com.bytedance.morpheus.mira.b.a();
                plugin.a = o.getString("packagename");
                plugin.b = o.getInt("versioncode");
                plugin.c = o.optString("url");
                plugin.d = o.optString("md5", null);
                plugin.m = o.optString("release_type");
                JSONArray backups = o.optJSONArray("backup_urls");
                for (int j = 0; backups != null && j < backups.length(); j++) {
                    plugin.e.add(backups.getString(j));
                }
                plugins.add(plugin);
            }
            com.bytedance.morpheus.mira.b.c.a().a(plugins);
            return plugins;
        } catch (Throwable t) {
            Log.w(TAG, "plugin config request failed", t);
            return null;
        }
    }

    private static void fetchAndInstall(com.bytedance.morpheus.mira.b.a plugin) {
        setState(plugin.a, com.bytedance.morpheus.a.a.STATE_DOWNLOADING, 0);
        File file = new File(PluginDirHelper.getDownloadDir(), plugin.a + "-" + plugin.b + ".apk");
        List<String> urls = new ArrayList<>();
        urls.add(plugin.c);
        urls.addAll(plugin.e);
        boolean downloaded = false;
        for (String url : urls) {
            if (url != null && !url.isEmpty() && fetch(url, file, plugin.d)) {
                downloaded = true;
                break;
            }
        }
        if (!downloaded) {
            setState(plugin.a, com.bytedance.morpheus.a.a.STATE_FAILED, -1);
            return;
        }
        setState(plugin.a, com.bytedance.morpheus.a.a.STATE_DOWNLOADED, 0);
        phase(plugin.a, 11000);
        if (PluginManager.getInstance().syncInstall(file)) {
            file.delete();
            setState(plugin.a, com.bytedance.morpheus.a.a.STATE_INSTALLED, 0);
            phase(plugin.a, 21000);
        } else {
            setState(plugin.a, com.bytedance.morpheus.a.a.STATE_FAILED, 0);
        }
    }

    private static boolean fetch(String url, File file, String md5) {
        try (Response response = sClient.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    digest.update(buf, 0, n);
                    out.write(buf, 0, n);
                }
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            if (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(hex.toString())) {
                file.delete();
                return false;
            }
            return true;
        } catch (Throwable t) {
            Log.w(TAG, "download " + url + " failed", t);
            return false;
        }
    }

    private static void setState(String packageName, int state, int error) {
        com.bytedance.morpheus.a.a value = new com.bytedance.morpheus.a.a(packageName, state, error);
        sStates.put(packageName, value);
        for (com.bytedance.morpheus.a.b listener : sStateListeners) {
            listener.a(value);
        }
    }

    private static void phase(String packageName, int phase) {
        for (d listener : sPhaseListeners) {
            listener.a(packageName, phase);
        }
    }
}
