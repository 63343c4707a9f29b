/*
 * Lazily created process singleton that caches recorders in a concurrent map keyed by view type
 * and category, so every caller asking for the same pair shares one Recorder. A Recorder only
 * stores its pair.
 */
package com.alvabex.android.common.businesslib.common.impression;

import com.alvabex.impression.IImpressionRecorder;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out one impression recorder per (view type, category) for the current impression session.
 * The session id is the time the manager was created.
 */
public class ImpressionManager {
    private static volatile ImpressionManager sInstance;

    private final long mSessionId = System.currentTimeMillis();
    private final ConcurrentHashMap<String, IImpressionRecorder> mRecorders = new ConcurrentHashMap<>();

    public static ImpressionManager getInstance() {
        // Double-checked locking: the volatile field makes the finished instance visible to
        // threads that skip the lock.
        if (sInstance == null) {
            synchronized (ImpressionManager.class) {
                if (sInstance == null) {
                    sInstance = new ImpressionManager();
                }
            }
        }
        return sInstance;
    }

    public IImpressionRecorder getImpressionRecorder(int viewType, String categoryName) {
        // View type 3 with category "feed" gives "3_feed". An int holds no underscore, so the
        // first underscore always ends the view type.
        String key = viewType + "_" + categoryName;
        IImpressionRecorder recorder = mRecorders.get(key);
        if (recorder == null) {
            recorder = new Recorder(viewType, categoryName);
            // Two threads may each build a Recorder. putIfAbsent keeps the first one stored, and
            // the other thread returns it, so both get the same object.
            IImpressionRecorder prev = mRecorders.putIfAbsent(key, recorder);
            if (prev != null) {
                recorder = prev;
            }
        }
        return recorder;
    }

    public long getSessionId() {
        return mSessionId;
    }

    static class Recorder implements IImpressionRecorder {
        final int viewType;
        final String categoryName;

        Recorder(int viewType, String categoryName) {
            this.viewType = viewType;
            this.categoryName = categoryName;
        }
    }
}
