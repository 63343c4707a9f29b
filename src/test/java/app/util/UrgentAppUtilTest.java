/*
 * Robolectric tests of the app.util helpers, run with every hidden string reading as empty. They
 * check that device info comes back as JSON with a single empty key, and that the location
 * listener search reports its error codes. They also check that the SIM and signature providers
 * answer, and that dispatchCall returns null without building any params. Finally, the monitor
 * adapter must turn init JSON into an SDKMonitorUtils instance and forward event, SLA and
 * API-error reports to it.
 */
package app.util;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The app.util calls, with their hidden strings left hidden (the decryptor hands back ""). */
@RunWith(RobolectricTestRunner.class)
public class UrgentAppUtilTest {

    @Test
    public void deviceInfoKeepsItsKeysHidden() throws Exception {
        JSONObject info = new JSONObject(DeviceInfoCollector.collectDeviceInfo());
        // every key is the one string the decryptor gave: no plain key appears
        assertEquals(1, info.length());
        // Every key is the same empty string, so each put overwrites the one before and exactly
        // one entry is left.
        assertTrue(info.has(""));
    }

    @Test
    public void locationListenerFinderReportsItsErrorCodes() {
        Application app = RuntimeEnvironment.getApplication();
        // no service answers the hidden name
        assertEquals(-10, LocationListenerFinder.findLocationListener(app, "android.location.ILocationManager").code);
        // -11 answers a null context; the -10 above answers a real context for which no service
        // matches.
        assertEquals(-11, LocationListenerFinder.findLocationListener(null, "android.location.ILocationManager").code);
    }

    @Test
    public void simStateAndSignatureProvidersAnswer() throws Exception {
        // For these arguments the SIM provider answers FALSE.
        assertEquals(Boolean.FALSE, new SimStateProvider().invoke(0, 0L, "sdk", null));
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES);
        // The expected value is worked out the same way: the first signing certificate's bytes, or
        // null when the package has none.
        byte[] expected = info.signatures != null && info.signatures.length > 0 ? info.signatures[0].toByteArray() : null;
        assertArrayEquals(expected, (byte[]) new SignatureInfoProvider().invoke(0, 0L, "sdk", null));
    }

    @Test
    public void dispatchCallNeedsTheHiddenPermission() throws Exception {
        // Counts calls to any of the three builders; it is a one-element array so that the
        // anonymous class can change it.
        final int[] built = {0};
        UrgentUtils utils = new UrgentUtils() {
            @Override
            public Object[] buildParams(String sdkName, String fieldName, String signature) {
                built[0]++;
                return new Object[0];
            }

            @Override
            public Object[] buildEncryptedParams(String sdkName, byte[] plain, String option, String mode) {
                built[0]++;
                return new Object[0];
            }

            @Override
            public Object[] buildHeaderParams(String sdkName, String value, String command) {
                built[0]++;
                return new Object[0];
            }
        };
        // Without the permission, dispatchCall returns null before building any params, so the
        // counter stays at 0.
        assertNull(utils.dispatchCall(196610, 0, 0L, "sdk", new Object[]{"a", "b"}));
        assertEquals(0, built[0]);
    }

    @Test
    public void monitorAdapterForwardsReports() throws Exception {
        UpdateDownloader monitor = new UpdateDownloader();
        // Text that isn't JSON and JSON without the url key both fail init.
        assertFalse(monitor.initMonitor("not json"));
        assertFalse(monitor.initMonitor("{}"));
        // each hidden key is "": the app id is the url array's text
        assertTrue(monitor.initMonitor("{\"\":[\"u\"]}"));
        // The monitor instance is looked up with the JSON array's text, ["u"], as its app id.
        List<Object[]> reports = SDKMonitorUtils.getInstance("[\"u\"]").reports;
        // Cleared so that only the reports sent below are counted.
        reports.clear();
        JSONObject category = new JSONObject().put("k", 1);
        monitor.reportEvent("svc", category, new JSONObject(), null);
        // A report with an empty category object is dropped, so only three of the four calls reach
        // the monitor, and index 1 is the SLA report.
        monitor.reportEvent("empty", new JSONObject(), new JSONObject(), null);
        JSONObject extra = new JSONObject().put("e", 2);
        monitor.reportSla(1L, 2L, "https://h/p", "ip", "t", 200, extra);
        monitor.reportApiError(1L, 2L, "https://h/q", "ip", "t", 500, extra);
        assertEquals(3, reports.size());
        assertEquals("svc", reports.get(0)[1]);
        // Index 2 of each stored report is the extra object itself, not a copy.
        assertSame(extra, reports.get(1)[2]);
        assertSame(extra, reports.get(2)[2]);
    }
}
