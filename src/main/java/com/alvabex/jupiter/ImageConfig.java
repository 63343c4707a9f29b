/*
 * Shares a single Fresco decode-options instance that decodes bitmaps as RGB_565, built once at
 * class load.
 */
package com.alvabex.jupiter;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.common.ImageDecodeOptions;

public class ImageConfig {
    public static final ImageDecodeOptions rgb565Options = ImageDecodeOptions.newBuilder().setBitmapConfig(Bitmap.Config.RGB_565).build();
}
