/*
 * Robolectric tests of BoeHelper's developer switches behind ConfigGate. Each test opens the gate
 * by giving the app the "local_test" channel. The teardown turns every switch off, restores the
 * real channel and reruns ConfigGate.init so the gate matches that channel again. The tests check
 * that setting an env clears the cache directory and that a closed gate reports everything off and
 * stores no open flag. They also check which paths count as log paths, and that restartApp
 * schedules an alarm and kills the process.
 */
package com.alvabex.android.common.businesslib.common.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.Process;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.util.ConfigGate;
import com.alvabex.android.common.businesslib.common.util.DevUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NetworkBoeHelperTest {
    /**
     * The channel the app had before openGate; closeGate puts it back so later tests see the real
     * gate state.
     */
    private String channel;

    @Before
    public void openGate() {
        channel = BaseApplication.getInst().getChannel();
        BaseApplication.getInst().setChannel("local_test");
        // ConfigGate.init is called after every channel change in these tests, so the gate
        // reflects the channel just set.
        ConfigGate.init();
    }

    @After
    public void closeGate() {
        BoeHelper.setTtEnv("");
        BoeHelper.setPpeOpen(false);
        BoeHelper.setBoeCdnEnabled(false);
        BaseApplication.getInst().setChannel(channel);
        ConfigGate.init();
    }

    @Test
    public void switchesAreKeptWhileCachesAreCleared() throws Exception {
        File junk = new File(BaseApplication.getInst().getCacheDir(), "junk/x.txt");
        junk.getParentFile().mkdirs();
        new FileOutputStream(junk).close();
        BoeHelper.setTtEnv("boe_a");
        assertEquals("boe_a", BoeHelper.getTtEnv());
        // Setting an env is expected to delete the file made above, so the cache directory is
        // wiped as a side effect.
        assertFalse(junk.exists());
        BoeHelper.setPpeOpen(true);
        BoeHelper.setBoeCdnEnabled(true);
        assertTrue(BoeHelper.isPpeOpen());
        assertTrue(BoeHelper.isBoeCdnEnabled());
    }

    @Test
    public void aClosedGateKeepsTheEnvironmentOff() {
        BoeHelper.setTtEnv("boe_a");
        BoeHelper.setBoeCdnEnabled(true);
        // Restoring the real channel and rerunning init closes the gate mid-test; the values set
        // just before must then read as empty and false.
        BaseApplication.getInst().setChannel(channel);
        ConfigGate.init();
        assertFalse(ConfigGate.isEnabled());
        assertEquals("", BoeHelper.getTtEnv());
        assertFalse(BoeHelper.isBoeCdnEnabled());
        BoeHelper.setBoeOpen(BaseApplication.getInst(), true);
        // With the gate closed, setBoeOpen stores nothing, so the key stays at its false default.
        assertFalse(DevUtils.getInstance().getBoolean("key_boe_open", false));
    }

    @Test
    public void onlyExactLogPathsAreLogPaths() {
        assertTrue(BoeHelper.isLogPath("/service/2/app_log/"));
        assertTrue(BoeHelper.isLogPath("/monitor/collect/"));
        // Matching is exact: without the trailing slash, or with a query appended, the same path
        // is not a log path.
        assertFalse(BoeHelper.isLogPath("/service/2/app_log"));
        assertFalse(BoeHelper.isLogPath("/service/2/app_log/?a=1"));
    }

    @Test
    public void restartAppSetsTheRelaunchAlarmAndEndsTheProcess() {
        BoeHelper.restartApp(BaseApplication.getInst());
        ShadowAlarmManager alarms = shadowOf(BaseApplication.getInst().getSystemService(AlarmManager.class));
        assertNotNull(alarms.getNextScheduledAlarm());
        // Robolectric's shadow records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
