/*
 * Only a holder for the nested callback interface through which the cached settings text is
 * delivered.
 */
package com.bytedance.urgent;

/**
 * Callbacks for the settings the urgent module keeps.
 */
public class SettingsFetcher {

    public interface Callback {
        /** The cached settings text, or null when there is none. */
        void onResult(String response);
    }
}
