/*
 * Tests the vision helpers after VisionHelper.initVision(false) has set up VisionDynamicPlugin's
 * handle. The receiver test shows that only the expected action is passed on, and only to the
 * plugin named in its extras. The ANR test fills a plugin cache dir, raises the event, and
 * advances the handle's task looper until the zipped files have gone through
 * FileUploadServiceImpl.
 */
package com.bytedance.vision;

import android.content.Intent;
import android.os.Looper;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.app.crash.VisionHelper;
import com.bytedance.apm.report.FileUploadServiceImpl;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchVisionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Taken from VisionDynamicPlugin after init, so setUp must run first.
     */
    private IVisionHandle handle;

    @Before
    public void setUp() {
        VisionHelper.initVision(false);
        handle = (IVisionHandle) VisionDynamicPlugin.handle;
    }

    @Test
    public void ensureDirectoryCreatesAMissingFolder() {
        File dir = new File(tmp.getRoot(), "vision_main/sub");
        // Creates missing parent folders as well; null gives false.
        assertTrue(ZipUtils.ensureDirectory(dir));
        assertTrue(dir.isDirectory());
        assertFalse(ZipUtils.ensureDirectory(null));
    }

    @Test
    public void receiverHandsDataToTheNamedPluginOnly() {
        // The plugins' received lists are static, so they are cleared before counting.
        VisionTracePlugin.received.clear();
        VisionDynamicPlugin.received.clear();
        VisionBroadcastReceiver receiver = new VisionBroadcastReceiver();
        receiver.onReceive(BaseApplication.getInst(), new Intent("com.bytedance.vision.ACTION_V")
                .putExtra("plugin", "VisionTracePlugin").putExtra("param", "dump"));
        receiver.onReceive(BaseApplication.getInst(), new Intent("other")
                .putExtra("plugin", "VisionTracePlugin").putExtra("param", "ignored"));
        // The intent with the other action is ignored, and the trace plugin records its param as
        // "data:dump".
        assertEquals("[data:dump]", VisionTracePlugin.received.toString());
        assertTrue(VisionDynamicPlugin.received.isEmpty());
    }

    @Test
    public void cachedPluginFilesAreZippedAndReportedAfterAnr() throws Exception {
        File dir = handle.getBaseDir("trace");
        new File(dir, "t.log").createNewFile();
        int before = FileUploadServiceImpl.getUploads().size();
        VisionManager.notifyEvent3();
        Looper looper = handle.getTaskLooper();
        // idle runs the task posted by the event, and the 6 s advance lets the delayed zip and
        // upload run.
        shadowOf(looper).idle();
        shadowOf(looper).idleFor(Duration.ofSeconds(6));
        assertEquals(before + 1, FileUploadServiceImpl.getUploads().size());
        FileUploadServiceImpl.Upload upload = FileUploadServiceImpl.getUploads().get(before);
        assertEquals("trace", upload.type);
        assertEquals("451453", upload.aid);
        // One upload of type trace is added, a .vision.zip path, and the original log file is
        // gone.
        assertTrue(upload.paths.get(0).endsWith(".vision.zip"));
        assertFalse(new File(dir, "t.log").exists());
    }
}
