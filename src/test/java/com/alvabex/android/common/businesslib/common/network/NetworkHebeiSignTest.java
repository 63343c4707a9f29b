/*
 * Checks NetHostUtils's rewrites for the Hebei channel: signed URLs go to ChannelConfig's test
 * hosts over plain http, image URLs go to the image host and API URLs go to the API host, all with
 * path and query kept.
 */
package com.alvabex.android.common.businesslib.common.network;

import static org.junit.Assert.*;

import com.alvabex.android.common.businesslib.channel.ChannelConfig;
import com.alvabex.android.tv.application.TvApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The Hebei channel, fixed when ChannelConfig loads: its own sandbox, with an app whose channel is
 * "hebei". Only the built URLs are checked; nothing is called.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetworkHebeiSignTest.HebeiApp.class,
        instrumentedPackages = "com.alvabex.android.common.businesslib.common.network")
public class NetworkHebeiSignTest {
    /**
     * Overrides only getChannel, so everything else comes from TvApplication.
     */
    public static class HebeiApp extends TvApplication {
        @Override
        public String getChannel() {
            return "hebei";
        }
    }

    @Test
    public void signedUrlsGoToTheTestHostsOverHttp() {
        assertTrue(ChannelConfig.isHebei());
        String testImg = "http://" + ChannelConfig.getTestImgHost();
        // Only scheme and host change; with kind 1 the signed URL goes to the test host rather
        // than the image host.
        assertEquals("http://" + ChannelConfig.getTestHost() + "/img/a.jpg?x-expires=1",
                NetHostUtils.resolveUrl("https://p3-sign.example/img/a.jpg?x-expires=1", 1));
        // resolveHostUrl with false sends the same kind of signed URL to the test image host
        // instead.
        assertEquals(testImg + "/v/b.mp4", NetHostUtils.resolveHostUrl("https://p3-sign.example/v/b.mp4", false));
        assertEquals("http://" + NetHostUtils.getImgHost() + "/a.jpg", NetHostUtils.resolveUrl("https://img.any.example/a.jpg", 1));
        // Kind 0 sends this URL to the API host, and Hebei turns https into http here too.
        assertEquals("http://" + NetHostUtils.getApiHost() + "/x", NetHostUtils.resolveUrl("https://log.apphub.example/x", 0));
    }
}
