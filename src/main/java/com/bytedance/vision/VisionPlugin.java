/*
 * Contract for a keyed vision plug-in with a delay, an init call taking the handle, then numbered
 * events with a timestamp and broadcast text.
 */
package com.bytedance.vision;

/**
 * A vision diagnostics plug-in as VisionManager drives it: keyed, optionally delayed, initialised
 * with the vision handle, then told of events and of broadcast data.
 */
public interface VisionPlugin {
    String key();

    long delay();

    void onInit(Object visionHandle);

    void onEvent(int event, String timestamp);

    void onReceive(String data);
}
