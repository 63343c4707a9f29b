/*
 * Receives collected event logs for upload and can be asked to flush pending events.
 */
package com.bytedance.urgent;

import java.util.List;

import org.json.JSONObject;

interface EventUploader {
    void uploadEvents(List<JSONObject> eventLogs);
    void flushEvents();
}
