/*
 * Crops a bitmap from its top-left corner to the target aspect ratio, then scales it to the target
 * size. It first tries keeping the full height and cutting the right side, then keeping the full
 * width and cutting the bottom. If neither fits, it scales without cropping.
 */
package com.alvabex.android.privacy

import android.graphics.Bitmap
import android.graphics.Matrix

/**
 * 从左上角裁剪并缩放bitmap的方案。
 *
 * @param originalBitmap 原始图片
 * @param dstWidth 期望的宽
 * @param dstHeight 期望的高
 * @return bitmap
 */
fun topLeftCropBitmap(originalBitmap: Bitmap, dstWidth: Int, dstHeight: Int): Bitmap {
    if (dstWidth == originalBitmap.width && dstHeight == originalBitmap.height) {
        return originalBitmap
    }
    val matrix = Matrix()
    // This is integer division, so dstHeight and dstWidth must be non-zero. Example: a 800x600
    // source with a 400x400 target gives 600*400/400 = 600, which is at most 800.
    val cropScaleWidth = originalBitmap.height * dstWidth / dstHeight
    return if (cropScaleWidth <= originalBitmap.width) {
        // 按照高度进行缩放，裁掉右侧多余部分
        val scale = dstHeight.toFloat() / originalBitmap.height
        // Continuing the example: the left 600x600 region is scaled by 400/600, giving 400x400.
        matrix.postScale(scale, scale)
        Bitmap.createBitmap(
            originalBitmap, 0, 0,
            cropScaleWidth,
            originalBitmap.height, matrix, false
        )
    } else {
        // Example: a 600x800 source with a 400x200 target gives a width of 1600, which is too
        // wide. This gives 600*200/400 = 300, so the top 600x300 is kept and scaled by 400/600 to
        // 400x200.
        val cropScaleHeight = originalBitmap.width * dstHeight / dstWidth
        if (cropScaleHeight <= originalBitmap.height) {
            // 按照宽度进行缩放，裁掉下方多余部分
            val scale = dstWidth.toFloat() / originalBitmap.width
            matrix.postScale(scale, scale)
            Bitmap.createBitmap(
                originalBitmap, 0, 0,
                originalBitmap.width,
                cropScaleHeight, matrix, false
            )
        } else {
            // 都放不下，直接缩放到期望的宽高
            Bitmap.createScaledBitmap(
                originalBitmap, dstWidth, dstHeight,
                false
            )
        }
    }
}
