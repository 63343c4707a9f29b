/*
 * Base class for request-code callbacks. dispatchCall drops requestFlags and forwards the other
 * arguments to invoke. Subclasses override invoke to give their answer; the base answers null to
 * every request.
 */
package app.util;

import android.content.pm.PackageManager;

import java.io.IOException;

import org.json.JSONException;

/**
 * Holder of the request-code callbacks (ReportBase) that an outside component calls.
 */
public class UrgentTracker {

    public static class ReportBase {

        /** Answers one request; null by default. */
        public Object invoke(int requestCode, long startTimeMs, String sdkName, Object extra) throws PackageManager.NameNotFoundException {
            return null;
        }

        public Object dispatchCall(int requestCode, int requestFlags, long startTimeMs, String sdkName, Object extra) throws PackageManager.NameNotFoundException, IOException, JSONException {
            return invoke(requestCode, startTimeMs, sdkName, extra);
        }
    }
}
