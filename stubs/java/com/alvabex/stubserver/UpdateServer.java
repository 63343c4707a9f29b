// Stand-in for the maker's update server: a loopback HTTP server that answers /check_version/v6/ with
// a version JSON and serves the APK of that version. The developer_api setting points the app at it.
package com.alvabex.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class UpdateServer {
    public static final String CHECK_PATH = "/check_version/v6/";
    public static final String APK_PATH = "/update/tv-host.apk";

    private final MockWebServer server = new MockWebServer();
    private final List<HttpUrl> checks = new CopyOnWriteArrayList<>();
    private final byte[] apk = buildApk();
    private volatile int updateVersionCode;
    private volatile String versionName;
    private volatile int checkStatus = 200;
    private volatile int apkStatus = 200;
    private volatile int preDownloadDelaySecond = -1;
    private volatile int preDownloadDelayDays;

    /** Offers updateVersionCode (named versionName) as the newest version. */
    public UpdateServer(int updateVersionCode, String versionName) {
        this.updateVersionCode = updateVersionCode;
        this.versionName = versionName;
    }

    public UpdateServer start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                HttpUrl url = request.getRequestUrl();
                String path = url == null ? "" : url.encodedPath();
                if (path.equals(CHECK_PATH)) {
                    checks.add(url);
                    System.out.println("[update-server] check " + url.query());
                    if (checkStatus != 200) {
                        return new MockResponse().setResponseCode(checkStatus);
                    }
                    return new MockResponse().setBody(versionJson());
                }
                if (path.equals(APK_PATH)) {
                    System.out.println("[update-server] apk download");
                    if (apkStatus != 200) {
                        return new MockResponse().setResponseCode(apkStatus);
                    }
                    return new MockResponse().setBody(new Buffer().write(apk))
                            .setHeader("Content-Type", "application/vnd.android.package-archive");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    /** host:port, for the developer_api setting. */
    public String hostAndPort() {
        return server.getHostName() + ":" + server.getPort();
    }

    public void setVersion(int updateVersionCode, String versionName) {
        this.updateVersionCode = updateVersionCode;
        this.versionName = versionName;
    }

    /** Asks the app to pre-download after these delays; a negative delaySecond asks for none. */
    public void setPreDownload(int delaySecond, int delayDays) {
        this.preDownloadDelaySecond = delaySecond;
        this.preDownloadDelayDays = delayDays;
    }

    /** A status other than 200 makes the check answer that status with no body. */
    public void setCheckStatus(int status) {
        this.checkStatus = status;
    }

    /** A status other than 200 makes the APK download answer that status with no body. */
    public void setApkStatus(int status) {
        this.apkStatus = status;
    }

    /** The URLs of the checks received so far. */
    public List<HttpUrl> checks() {
        return checks;
    }

    public byte[] apkBytes() {
        return apk.clone();
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    private String versionJson() {
        return "{\"message\":\"success\",\"data\":{"
                + "\"update_version_code\":" + updateVersionCode + ","
                + "\"version_name\":\"" + versionName + "\","
                + "\"title\":\"\","
                + "\"whatsnew\":\"1. Faster start\\n2. Fixes\","
                + "\"download_url\":\"http://" + hostAndPort() + APK_PATH + "\","
                + "\"force_update\":0,"
                + "\"pre_download\":" + (preDownloadDelaySecond < 0 ? 0 : 1) + ","
                + "\"pre_download_delay_second\":" + Math.max(preDownloadDelaySecond, 0) + ","
                + "\"pre_download_delay_days\":" + preDownloadDelayDays + ","
                + "\"latency\":0}}";
    }

    /**
     * The package built here is a zip holding only an AndroidManifest.xml entry whose content is
     * plain text, with no compiled manifest, code or signature, so Android cannot install it,
     * unlike an APK a real update server would serve.
     */
    private static byte[] buildApk() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write("placeholder".getBytes("UTF-8"));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
