package app.util;

import org.json.JSONObject;

/**
 * A monitor back end: init from a config and report SLA, events and API errors.
 */
public abstract class MonitorBase {

    public abstract boolean initMonitor(String config);

    public abstract void reportSla(long l1, long l2, String s, String s1, String s2, int i, JSONObject jsonObject);

    public abstract void reportEvent(String s, JSONObject jsonObject, JSONObject jsonObject1, JSONObject jsonObject2);

    public abstract void reportApiError(long l1, long l2, String s, String s1, String s2, int i, JSONObject jsonObject);
}
