// Stand-in for the sync SDK's entry (com.bytedance.sync.t). It rides on the app's long connection through the
// channel adapter: frames on the SDK's channel whose service is the sync service carry a command id as their
// method; each goes to the client subscribed for that id, through its interceptor, once the SDK is started
// with a device id and install id. Subscriptions wait as pending syncs until data comes; polls ask the
// server for them with a frame per pending sync carrying the common parameters. The sync, sync-state and
// pending-sync services keep their state here and are reached through UgBusFramework; the SDK's
// SyncProcessor (SyncRetryProcessor) finishes a replaced subscription and retries pending syncs on connect.
package com.bytedance.sync;

import android.content.Context;
import android.util.Log;

import com.bytedance.common.wschannel.event.ConnectEvent;
import com.bytedance.common.wschannel.event.ConnectionState;
import com.bytedance.common.wschannel.model.WsChannelMsg;
import com.bytedance.sync.interfaze.ISyncClient;
import com.bytedance.sync.interfaze.SyncService;
import com.bytedance.sync.interfaze.l;
import com.bytedance.sync.v2.intf.PendingSyncService;
import com.bytedance.sync.v2.intf.SyncProcessor;
import com.bytedance.sync.v2.intf.SyncStateService;
import com.bytedance.sync.v2.process.SyncRetryProcessor;
import com.ss.android.ug.bus.UgBusFramework;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class t {
    private static final String TAG = "SyncSdk";
    private static volatile e_2 sSettings;
    private static volatile boolean sStarted;
    private static final Map<Integer, Client> sClients = new ConcurrentHashMap<>();
    private static final AtomicLong sNextSyncId = new AtomicLong(1);
    private static final Set<String> sPending = ConcurrentHashMap.newKeySet();
    private static final Set<String> sFinished = ConcurrentHashMap.newKeySet();
    private static final SyncProcessor sProcessor = new SyncRetryProcessor();

    static {
        Services services = new Services();
        UgBusFramework.registerService(SyncService.class, services);
        UgBusFramework.registerService(SyncStateService.class, services);
        UgBusFramework.registerService(PendingSyncService.class, services);
    }

    private static final class Client implements ISyncClient {
        final long syncId;
        final m config;

        Client(long syncId, m config) {
            this.syncId = syncId;
            this.config = config;
        }
    }

    public static synchronized void a(Context context, e_2 settings) {
        if (context == null || settings == null || settings.channel == null) {
            throw new IllegalArgumentException("context, settings and channel adapter are required");
        }
        sSettings = settings;
        settings.channel.a(new l() {
            @Override
            public void a(ConnectEvent event) {
                if (event != null && event.connectionState == ConnectionState.CONNECTED && sStarted) {
                    sProcessor.retryPendingSyncIds(new HashSet<>(sPending));
                }
            }
        });
    }

    public static synchronized void a(String did, String iid) {
        if (sSettings == null) {
            throw new IllegalStateException("sync sdk not initialised");
        }
        Log.d(TAG, "start did=" + did + " iid=" + iid);
        sStarted = true;
        if (sSettings.channel.a()) {
            sProcessor.retryPendingSyncIds(new HashSet<>(sPending));
        }
    }

    /** Subscribes to a command id; a later subscription to the same id finishes the earlier one. */
    public static ISyncClient a(m config) {
        Client client = new Client(sNextSyncId.getAndIncrement(), config);
        Client old = sClients.get(config.cmdId);
        if (old != null) {
            sProcessor.finishSync(String.valueOf(old.syncId), true);
        }
        sClients.put(config.cmdId, client);
        sPending.add(String.valueOf(client.syncId));
        return client;
    }

    public static void a(WsChannelMsg msg) {
        e_2 settings = sSettings;
        if (msg == null || settings == null || !sStarted) {
            return;
        }
        if (msg.getChannelId() != settings.wsChannelId || msg.getService() != settings.syncService) {
            return;
        }
        Client client = sClients.get(msg.getMethod());
        if (client == null) {
            return;
        }
        sPending.remove(String.valueOf(client.syncId));
        byte[] payload = msg.getPayload();
        if (client.config.interceptor != null && client.config.interceptor.a(payload)) {
            return;
        }
        if (client.config.receiver != null) {
            client.config.receiver.a(new ISyncClient.a(payload));
        }
    }

    private static final class Services implements SyncService, SyncStateService, PendingSyncService {
        @Override
        public void cancelSync(long syncId) {
            sClients.values().removeIf(c -> c.syncId == syncId);
            sPending.remove(String.valueOf(syncId));
        }

        @Override
        public boolean markFinished(String syncId) {
            sPending.remove(syncId);
            return sFinished.add(syncId);
        }

        @Override
        public void poll(boolean force) {
            e_2 settings = sSettings;
            if (settings == null || !sStarted || !settings.channel.a()) {
                Log.d(TAG, "poll skipped: not started or not connected");
                return;
            }
            StringBuilder params = new StringBuilder();
            if (settings.commonParams != null) {
                for (Map.Entry<String, String> p : settings.commonParams.a().entrySet()) {
                    params.append(params.length() == 0 ? "" : "&").append(p.getKey()).append('=').append(p.getValue());
                }
            }
            for (Client client : sClients.values()) {
                if (force || sPending.contains(String.valueOf(client.syncId))) {
                    settings.channel.a(new WsChannelMsg(settings.wsChannelId, settings.syncService,
                            client.config.cmdId, params.toString().getBytes()));
                }
            }
        }
    }
}
