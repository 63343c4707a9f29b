/*
 * Draws a bitmap through a BitmapShader by filling a Path whose shape depends on the corner style.
 * onBoundsChange scales the shader to the bounds and rebuilds the path, and setCornerRadius
 * rebuilds it for a new radius or style. draw only fills the cached path, so the path must be
 * rebuilt whenever the bounds, the radius or the style change.
 */
package com.alvabex.android.privacy

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

/**
 * Draws a bitmap stretched over the bounds and clipped to rounded corners. The corners follow the
 * same values as ShapeDrawableFactory, so the focused state matches the default state's shape.
 */
class RoundDrawable(private val bitmap: Bitmap?) : Drawable() {

  private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val path = Path()
  /**
   * Until setCornerRadius is called the radius is 0, so every round-rect style draws square
   * corners.
   */
  private var radius = 0f
  private var cornerStyle: FocusHelper.CornerStyle = FocusHelper.CornerStyle.CornerNone

  init {
    if (bitmap != null) {
      // With a null bitmap no shader is set, and draw returns before using the paint.
      paint.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    }
  }

  fun setCornerRadius(radius: Float, cornerStyle: FocusHelper.CornerStyle) {
    this.radius = radius
    this.cornerStyle = cornerStyle
    buildPath()
    invalidateSelf()
  }

  override fun onBoundsChange(bounds: android.graphics.Rect) {
    super.onBoundsChange(bounds)
    val shader = paint.shader
    // Requiring a positive bitmap size keeps the scale division below from dividing by zero.
    if (bitmap != null && shader != null && bitmap.width > 0 && bitmap.height > 0) {
      val matrix = Matrix()
      // The bitmap is stretched, not aspect-fitted: a 100x50 bitmap in 300x100 bounds scales x by
      // 3 and y by 2.
      matrix.setScale(bounds.width().toFloat() / bitmap.width, bounds.height().toFloat() / bitmap.height)
      // The translate is applied after the scale, so the bounds offset is added in pixels and is
      // not scaled.
      matrix.postTranslate(bounds.left.toFloat(), bounds.top.toFloat())
      shader.setLocalMatrix(matrix)
    }
    buildPath()
  }

  private fun buildPath() {
    path.reset()
    // The current bounds are read here, so a path built before bounds are set is empty until
    // onBoundsChange rebuilds it.
    val rect = RectF(bounds)
    val r = radius
    // Radii are x,y pairs for top-left, top-right, bottom-right, bottom-left.
    val radii = when (cornerStyle.value) {
      0 -> floatArrayOf(r, r, r, r, r, r, r, r)
      // For example, value 1 rounds only the left corners: top-left and bottom-left get r, while
      // the right corners stay square.
      1 -> floatArrayOf(r, r, 0f, 0f, 0f, 0f, r, r)
      2 -> floatArrayOf(0f, 0f, r, r, r, r, 0f, 0f)
      3 -> floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f)
      4 -> floatArrayOf(0f, 0f, 0f, 0f, r, r, r, r)
      7 -> floatArrayOf(r, r, 0f, 0f, r, r, 0f, 0f)
      8 -> floatArrayOf(0f, 0f, r, r, 0f, 0f, 0f, 0f)
      9 -> floatArrayOf(0f, 0f, 0f, 0f, r, r, 0f, 0f)
      else -> null
    }
    when {
      radii != null -> path.addRoundRect(rect, radii, Path.Direction.CW)
      // Styles 5 and 6 ignore the radius and draw an oval inscribed in the bounds; any value not
      // listed draws a plain rectangle.
      cornerStyle.value == 5 || cornerStyle.value == 6 -> path.addOval(rect, Path.Direction.CW)
      else -> path.addRect(rect, Path.Direction.CW)
    }
  }

  override fun draw(canvas: Canvas) {
    // A missing or recycled bitmap draws nothing rather than being used through the shader.
    if (bitmap == null || bitmap.isRecycled) {
      return
    }
    canvas.drawPath(path, paint)
  }

  override fun setAlpha(alpha: Int) {
    paint.alpha = alpha
    invalidateSelf()
  }

  override fun setColorFilter(colorFilter: ColorFilter?) {
    paint.colorFilter = colorFilter
    invalidateSelf()
  }

  /**
   * Translucent, because the clipped corners leave transparent pixels within the bounds.
   */
  @Deprecated("Deprecated in Java")
  override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
