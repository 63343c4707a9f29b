/*
 * Contract for a monitor back end: it is set up from a config string, then receives SLA timings,
 * custom events with category and metric JSON, and API error reports.
 */
package app.util;

import org.json.JSONObject;

/**
 * A monitor back end: init from a config and report SLA, events and API errors.
 */
public abstract class MonitorBase {

    public abstract boolean initMonitor(String config);

    public abstract void reportSla(long duration, long sendTime, String url, String ip, String traceCode, int status, JSONObject extra);

    public abstract void reportEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extra);

    public abstract void reportApiError(long duration, long sendTime, String url, String ip, String traceCode, int status, JSONObject extra);
}
