/*
 * Returns fixed 0 defaults for the OS player and for soft decoding in both orientations. The H.265
 * and 4K defaults come from scanning MediaCodecList for an HEVC decoder, once on each call.
 * Portrait H.265 simply repeats the landscape answer.
 */
package com.alvabex.android.common.businesslib.common.video;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

/**
 * Device-dependent defaults (1 on, 0 off) of the player settings: the app's own player with
 * hardware decoding is the default, H.265 is on where the device has an HEVC decoder, 4K only
 * where that decoder takes 3840x2160.
 */
public class VideoCapability {

    public static int landOsPlayerDefault() {
        return 0;
    }

    public static int landSoftDecodeDefault() {
        return 0;
    }

    public static int landH265Default() {
        return hevcDecoder() != null ? 1 : 0;
    }

    public static int land4kDefault() {
        MediaCodecInfo.CodecCapabilities caps = hevcDecoder();
        // Only the first HEVC decoder found is asked about 3840x2160, so a later decoder that
        // supports that size does not count; null video capabilities give 0.
        return caps != null && caps.getVideoCapabilities() != null
                && caps.getVideoCapabilities().isSizeSupported(3840, 2160) ? 1 : 0;
    }

    public static int portOsPlayerDefault() {
        return 0;
    }

    public static int portSoftDecodeDefault() {
        return 0;
    }

    public static int portH265Default() {
        return landH265Default();
    }

    private static MediaCodecInfo.CodecCapabilities hevcDecoder() {
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                // Encoders are skipped, since only decoding matters for playback defaults.
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (MediaFormat.MIMETYPE_VIDEO_HEVC.equalsIgnoreCase(type)) {
                        return info.getCapabilitiesForType(type);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        // Any failure while listing codecs ends the scan with null, which makes both the H.265 and
        // the 4K defaults 0.
        return null;
    }
}
