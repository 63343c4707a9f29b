/*
 * Holds app info that lasts across restarts (the last known version code and the event sender
 * host) in a preferences file named by the constructor, plus a list of device-id listeners. The
 * first instance constructed becomes the singleton; later ones work but getInst never returns
 * them. init sets the Context that save needs and loads the stored values. setEventSenderHost and
 * onVersionRefreshed write changes back asynchronously.
 */
package com.alvabex.android.common.businesslib.common.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.alvabex.android.tv.hostbase.service.update.IUpdateHelper;
import com.alvabex.android.tv.hostbase.service.update.IUpdateService;
import com.bytedance.module.container.AppServiceManager;
import com.ss.android.deviceregister.DeviceRegisterManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

/**
 * The app-info singleton, kept in its own preferences file: the last version the update flow
 * saw, the event sender host, and the listeners waiting for the device id. The first instance
 * made is the one getInst() hands out.
 */
public class BaseAppInfo implements IUpdateHelper.OnVersionRefreshListener {

    private static final String KEY_LAST_VERSION = "last_version";
    private static final String KEY_EVENT_SENDER_HOST = "event_sender_host";

    private static volatile BaseAppInfo sInstance;

    private final String fileName;
    private Context context;
    private int lastVersion;
    private String eventSenderHost;
    private final List<DidListener> didListeners = new CopyOnWriteArrayList<>();

    public BaseAppInfo(String fileName) {
        this.fileName = fileName;
        // The class lock keeps first-wins true when instances are built on several threads.
        // Because sInstance is volatile, readers of getInst see the published object.
        synchronized (BaseAppInfo.class) {
            if (sInstance == null) {
                sInstance = this;
            }
        }
    }

    public static BaseAppInfo getInst() {
        return sInstance;
    }

    public static BaseAppInfo getInstance() {
        return sInstance;
    }

    protected void init(Context context) {
        // Only the application Context is kept, so an Activity passed in is not held past its
        // life.
        this.context = context.getApplicationContext();
        loadPreferences(this.context.getSharedPreferences(fileName, Context.MODE_PRIVATE));
        // Any registration change, of did or iid, runs the did listeners. The other two callbacks
        // are ignored.
        DeviceRegisterManager.addOnDeviceConfigUpdateListener(new DeviceRegisterManager.OnDeviceConfigUpdateListener() {
            @Override
            public void onDeviceRegistrationInfoChanged(String did, String iid) {
                notifyDidListeners();
            }

            @Override
            public void onRemoteConfigUpdate(boolean updateResult, boolean willRequestUpdate) {
            }

            @Override
            public void onDidLoadLocally(boolean localDidEmpty) {
            }
        });
    }

    /**
     * With nothing stored, lastVersion is 0 and the host is null. This method and savePreferences
     * are protected as a pair, so a subclass can extend the stored set.
     */
    protected void loadPreferences(SharedPreferences preferences) {
        lastVersion = preferences.getInt(KEY_LAST_VERSION, 0);
        eventSenderHost = preferences.getString(KEY_EVENT_SENDER_HOST, null);
    }

    protected void savePreferences(SharedPreferences.Editor editor) {
        editor.putInt(KEY_LAST_VERSION, lastVersion);
        editor.putString(KEY_EVENT_SENDER_HOST, eventSenderHost);
    }

    private void save() {
        // Before init there is no Context, so a change only lives in the field. init's
        // loadPreferences then overwrites it with the stored value.
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        savePreferences(editor);
        // apply writes in the background and reports no failure.
        editor.apply();
    }

    public void attachActivity(Activity activity) {
    }

    public boolean applyConfig(JSONObject json) {
        return false;
    }

    public String getUserAgent() {
        return System.getProperty("http.agent");
    }

    public void setEventSenderHost(String eventSenderHost) {
        this.eventSenderHost = eventSenderHost;
        save();
    }

    public String getEventSenderHost() {
        return eventSenderHost;
    }

    public int getLastVersion() {
        return lastVersion;
    }

    /**
     * The update flow has refreshed its version info: the version it now knows becomes the last
     * version.
     */
    @Override
    public void onVersionRefreshed() {
        IUpdateService updateService = AppServiceManager.get(IUpdateService.class);
        IUpdateHelper helper = updateService != null ? updateService.getUpdateHelper() : null;
        if (helper != null) {
            // Runs only when the update service and its helper both exist; otherwise lastVersion
            // keeps its stored value.
            lastVersion = helper.getVersionCode();
            save();
        }
    }

    public void addListener(DidListener listener) {
        didListeners.add(listener);
    }

    /**
     * Matches by callback identity, not equals, so pass the same Function0 object that built the
     * DidListener. The copy-on-write list iterates over a snapshot, so removing inside the loop is
     * allowed and every match goes.
     */
    public void removeListener(Function0<Boolean> callback) {
        for (DidListener listener : didListeners) {
            if (listener.callback == callback) {
                didListeners.remove(listener);
            }
        }
    }

    public boolean containsListener(Function0<Boolean> callback) {
        for (DidListener listener : didListeners) {
            if (listener.callback == callback) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called when the device id changes. A listener whose callback answers true is done and is
     * removed.
     */
    void notifyDidListeners() {
        // Each change iterates over a snapshot. Listeners added meanwhile wait for the next
        // change, and a callback answering false or null stays registered.
        for (DidListener listener : didListeners) {
            Boolean done = listener.callback.invoke();
            if (done != null && done) {
                didListeners.remove(listener);
            }
        }
    }

    public static class DidListener {
        final Function0<Boolean> callback;

        public DidListener(Function0<Boolean> callback) {
            this.callback = callback;
        }
    }
}
