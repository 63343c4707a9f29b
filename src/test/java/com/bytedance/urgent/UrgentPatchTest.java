/*
 * Runs PatchCheckRunnable synchronously against the loopback UrgentServer, which serves patch
 * version 7. Each test changes one server setting and then reads the callback's outcome from
 * result and failures. It also checks the AppFiles helpers and the SignatureVerifier helpers that
 * the patch path uses.
 */
package com.bytedance.urgent;

import com.alvabex.android.common.businesslib.channel.ChannelConfig;
import com.alvabex.stubserver.UrgentServer;
import com.bytedance.frameworks.baselib.network.http.ok3.impl.OkHttp3Builder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The hot patch check, and the file and signature helpers it rests on. */
@RunWith(RobolectricTestRunner.class)
public class UrgentPatchTest extends UrgentTestSupport {

    /**
     * Holds the patch file passed to onSuccess; it stays null when the check never succeeds.
     */
    private final File[] result = new File[1];
    /**
     * Counts onFailure calls, adding up over every checkPatch call in one test.
     */
    private int failures;

    /**
     * Runs the check on the test thread, so its outcome is already recorded when this returns.
     */
    private void checkPatch() {
        PatchCheckRunnable runnable = new PatchCheckRunnable();
        runnable.context = app;
        runnable.callback = new HotfixManager.PatchCallback() {
            @Override
            public void onSuccess(File patchPath) {
                result[0] = patchPath;
            }

            @Override
            public void onFailure() {
                failures++;
            }
        };
        runnable.run();
    }

    @Test
    public void patchIsFetchedCheckedAndNamedAfterItsVersion() throws Exception {
        checkPatch();
        // The server's version 7 names the file 7.patch under patch/download.
        assertEquals(new File(app.getFilesDir(), "patch/download/7.patch"), result[0]);
        assertArrayEquals(PATCH, Files.readAllBytes(result[0].toPath()));
        // No .tmp file is left behind once the download is kept.
        assertFalse(new File(app.getFilesDir(), "patch/download/7.patch.tmp").exists());
        String request = server.configRequests.get(0);
        assertTrue(request, request.contains("language=zh") && request.contains("channel=local"));
        // The request carries the device's language, the channel, and an empty list of installed
        // patches.
        assertTrue(request, request.contains("\"patch\":[]"));
    }

    @Test
    public void backupUrlServesWhenTheMainOneFails() throws Exception {
        server.setMainUrlBroken(true);
        checkPatch();
        assertTrue(result[0].exists());
        // With the main URL broken, the last patch request went to the backup URL.
        assertEquals("/patch/7/backup.patch", server.patchRequests.get(server.patchRequests.size() - 1));
    }

    @Test
    public void patchWithAnotherMd5IsDropped() throws Exception {
        server.setMd5("00000000000000000000000000000000");
        checkPatch();
        assertNull(result[0]);
        assertEquals(1, failures);
        // A md5 mismatch ends in one failure and removes the .tmp download.
        assertFalse(new File(app.getFilesDir(), "patch/download/7.patch.tmp").exists());
    }

    @Test
    public void skippedEntriesGiveOneAnswer() throws Exception {
        server.setMd5(""); // no entry has an md5
        checkPatch();
        assertEquals(1, failures);
        server.setMd5(UrgentServer.md5(PATCH));
        server.setLeadingEntries("{\"offline\":true},{\"url\":\"\"},");
        checkPatch();
        // The offline entry and the empty-URL entry are skipped and the valid one is used, so
        // failures stays 1 and a file arrives.
        assertEquals(1, failures);
        assertTrue(result[0].exists());
    }

    @Test
    public void patchIsReadFromTheReplacedHost() throws Exception {
        // the CDN host is one that the URL host replacement sends to the API host
        OkHttp3Builder.setOkHttpClientBuilderHook(null);
        // The API host now serves what the CDN host did, and cdnHost names a host that is not
        // otherwise served.
        setStatic(ChannelConfig.class, "apiHost", server.cdnHostAndPort());
        setStatic(ChannelConfig.class, "cdnHost", "mon.apphub.example");
        checkPatch();
        assertTrue(result[0] != null && result[0].exists());
    }

    @Test
    public void filesAreWrittenReadAndCleared() throws Exception {
        AppFiles.writeFile(app, "note", "a\nb");
        // readFile joins the lines without their line breaks, so "a\nb" reads back as "ab"; a
        // missing file gives null.
        assertEquals("ab", AppFiles.readFile(app, "note"));
        assertNull(AppFiles.readFile(app, "missing"));
        File prefs = new File(app.getDataDir(), "shared_prefs/p.xml");
        prefs.getParentFile().mkdirs();
        new FileOutputStream(prefs).close();
        File cached = new File(app.getCacheDir(), "sub/c");
        cached.getParentFile().mkdirs();
        new FileOutputStream(cached).close();
        // "shared_prefs" is resolved under the data dir and "cache" maps to the cache dir, while
        // the files dir is left alone until clearAll.
        AppFiles.clearDirByName(app, "shared_prefs");
        AppFiles.clearDirByName(app, "cache");
        assertFalse(prefs.exists());
        assertFalse(cached.exists());
        assertTrue(new File(app.getFilesDir(), "note").exists());
        AppFiles.clearAll(app);
        assertFalse(new File(app.getFilesDir(), "note").exists());
    }

    @Test
    public void md5AndSignatureChecks() throws Exception {
        File file = new File(app.getFilesDir(), "p");
        Files.write(file.toPath(), PATCH);
        // fileMd5 agrees with the server's md5 of the same bytes and gives null for a missing
        // file.
        assertEquals(UrgentServer.md5(PATCH), SignatureVerifier.fileMd5(file));
        assertNull(SignatureVerifier.fileMd5(new File(app.getFilesDir(), "none")));
        // an unsigned patch, and a file that is no jar, fail the check
        File jar = new File(app.getFilesDir(), "patch.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("classes.dex"));
            out.write(PATCH);
        }
        assertFalse(SignatureVerifier.verifySignature(app, jar));
        Files.write(file.toPath(), new byte[]{1});
        assertFalse(SignatureVerifier.verifySignature(app, file));
    }
}
