/*
 * Draws a focus frame on a canvas in one of two styles, or a single round rectangle in simple
 * mode. Callers configure it through the chained setters and then call setBounds, which stores the
 * rectangle and calls apply() to rebuild the three paints and three paths. draw() only replays
 * what the last build produced. The three paint and path pairs are reused across builds, so each
 * build resets the paths and overwrites the paint settings. Setters called after setBounds take
 * effect only after another apply().
 */
package com.alvabex.android.privacy

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import com.bytedance.common.utility.UIUtils
import com.alvabex.android.common.businesslib.common.app.BaseApplication
import kotlin.math.min

class FocusBorderPainter {

  /**
   * Selects the frame: 1 and 2 are built and drawn, and any other value builds and draws nothing
   * outside simple mode.
   */
  private var style = 0
  /**
   * When true, draw() returns early whatever the other flags are, but apply() skips building only
   * when simple is false.
   */
  private var hidden = false
  /**
   * Simple mode draws the bounds as one round rectangle with leftPaint and bypasses the three
   * style paths.
   */
  private var simple = false

  private var leftPaint = Paint()
  private var borderPaint = Paint()
  private var rightPaint = Paint()

  private var leftPath = Path()
  private var borderPath = Path()
  private var rightPath = Path()

  /**
   * Holds the caller's RectF itself, since setBounds assigns it directly. Moving that rectangle
   * later shifts the simple round rectangle but not the built paths or gradients until apply()
   * runs again.
   */
  private var bounds = RectF()

  /**
   * Defaults to 6 dp here and 4 dp for the stroke, converted to pixels with the application
   * context. Both are read only while building, so changing them needs a rebuild.
   */
  private var cornerRadius =
          UIUtils.dip2Px(BaseApplication.getInst(), 6f)

  private var strokeWidth = UIUtils.dip2Px(BaseApplication.getInst(), 4f)


  /**
   * Drawing is skipped when FeatureSwitch.isEnabled() returns false or hidden is set. Nothing is
   * built here, so apply() must have run first.
   */
  fun draw(canvas: Canvas) {

    if (!FeatureSwitch.isEnabled()) {
      return
    }
    if (hidden) {
      return
    }
    if (simple) {
      drawRoundRect(canvas)
      return
    }
    when (style) {
      1 -> drawStyleOne(canvas)
      2 -> drawStyleTwo(canvas)
    }
  }


  /**
   * Draw focus frame style one.
   *
   * @param canvas The canvas that draw on.
   */
  private fun drawStyleOne(canvas: Canvas) {
    // The inner fill goes first so the two gradient corner pieces are painted over it.
    canvas.run {
      drawPath(borderPath, borderPaint)
      drawPath(leftPath, leftPaint)
      drawPath(rightPath, rightPaint)
    }
  }

  /**
   * Uses leftPaint, which buildGradient gives a diagonal gradient for style 2. For other styles it
   * keeps whatever leftPaint last held.
   */
  private fun drawRoundRect(canvas: Canvas) {
    canvas.run {
      drawRoundRect(bounds, cornerRadius, cornerRadius, leftPaint)
    }
  }

  /**
   * Draw focus frame style two.
   *
   * @param canvas The canvas that draw on.
   */
  private fun drawStyleTwo(canvas: Canvas) {
    // This is the reverse order of style one: the side pieces go first, and the inner rounded rect
    // covers all of them except the outer edge bands.
    canvas.run {
      drawPath(leftPath, leftPaint)
      drawPath(rightPath, rightPaint)
      drawPath(borderPath, borderPaint)
    }
  }

  /**
   * Returns this for chaining. Here simple wins over hidden, the reverse of the check order in
   * draw().
   */
  fun apply(): FocusBorderPainter {
    if (simple) {
      buildGradient()
      return this
    }
    if (hidden) {
      return this
    }
    when (style) {
      1 -> buildStyleOne()
      2 -> buildStyleTwo()
    }
    return this
  }


  /**
   * Build canvas path for style one.
   */
  private fun buildStyleOne() {

    // Both corner gradients and pieces span a square of this side. For bounds of 200 by 100 it is
    // 100, so each piece reaches 100 minus the radius from its corner along both edges.
    val minSize = min(bounds.width(), bounds.height())

    // Inside apply, style names the Paint's own property, not the painter's style field; the same
    // holds in the other paint blocks.
    leftPaint.apply {
      style = Paint.Style.FILL
      isAntiAlias = true
      // The gradient runs diagonally from the bottom-left corner up and right by minSize. Its
      // second half holds the centre colour, and CLAMP extends the end colours past that square.
      shader = LinearGradient(
              bounds.left,
              bounds.bottom,
              bounds.left + minSize,
              bounds.bottom - minSize,
              intArrayOf(
                      getColorById(R.color.bg_focus_border_start),
                      getColorById(R.color.bg_focus_border_center),
                      getColorById(R.color.bg_focus_border_center)
              ),
              floatArrayOf(0F, 0.5F, 1F),
              Shader.TileMode.CLAMP
      )
    }
    // Traces a piece hugging the bottom-left corner, bounded by the corner's quarter arc and a
    // diagonal from minSize minus the radius up the left edge to the same distance along the
    // bottom.
    leftPath.run {
      reset()
      moveTo(bounds.left, bounds.bottom - (minSize - cornerRadius))
      arcTo(
              RectF(bounds.left,
                      bounds.bottom - cornerRadius * 2,
                      bounds.left + cornerRadius * 2,
                      bounds.bottom),
              90f,
              90f,
              false
      )
      lineTo(bounds.left + cornerRadius, bounds.bottom)
      lineTo(bounds.left + (minSize - cornerRadius), bounds.bottom)
      lineTo(bounds.left, bounds.bottom - (minSize - cornerRadius))
      lineTo(bounds.left, bounds.bottom - cornerRadius)
      lineTo(bounds.left + cornerRadius, bounds.bottom)
    }


    rightPaint.apply {
      style = Paint.Style.FILL
      isAntiAlias = true
      // Mirrors the left gradient, running from the top-right corner down and left by minSize.
      shader = LinearGradient(
              bounds.right,
              bounds.top,
              bounds.right - minSize,
              bounds.top + minSize,
              intArrayOf(
                      getColorById(R.color.bg_focus_border_end),
                      getColorById(R.color.bg_focus_border_center_alpha),
                      getColorById(R.color.bg_focus_border_center_alpha)
              ),
              floatArrayOf(0F, 0.5F, 1F),
              Shader.TileMode.CLAMP
      )
    }
    // Builds the top-right piece: along the top edge to the arc, round the corner, then down the
    // right edge, with close() drawing the diagonal back to the start.
    rightPath.run {
      reset()
      moveTo(bounds.right - (minSize - cornerRadius), bounds.top)
      lineTo(bounds.right - cornerRadius, bounds.top)
      arcTo(
              RectF(bounds.right - cornerRadius * 2,
                      bounds.top,
                      bounds.right,
                      bounds.top + cornerRadius * 2),
              270f,
              90f,
              false
      )
      lineTo(bounds.right, bounds.top + cornerRadius)
      lineTo(bounds.right, bounds.top + (minSize - cornerRadius))
      close()
    }


    borderPaint.apply {
      style = Paint.Style.FILL
      isAntiAlias = true
      color = getColorById(R.color.bg_focus_border_inner)
    }
    borderPath.run {
      reset()
      // The inner fill covers the whole bounds with the same corner radius as the pieces.
      addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW)
    }
  }

  /**
   * Build canvas path for style two.
   */
  private fun buildStyleTwo() {
    // Each side piece is the radius plus the stroke wide, so its rounded outer corners fit inside
    // it and a strokeWidth band stays visible beside the inner rect.
    val subtractiveWidth = cornerRadius + strokeWidth
    val leftBounds = RectF(
            bounds.left,
            bounds.top,
            bounds.left + subtractiveWidth,
            bounds.bottom)
    val rightBounds = RectF(
            bounds.right - subtractiveWidth,
            bounds.top,
            bounds.right,
            bounds.bottom)
    // The inner rect is inset only horizontally. With a radius of 6 and a stroke of 4 px, the left
    // piece spans x 0 to 10 and the inner rect starts at 4, so a 4 px band shows, plus the area
    // outside the inner rect's rounded corners.
    val borderBounds = RectF(
            bounds.left + strokeWidth,
            bounds.top,
            bounds.right - strokeWidth,
            bounds.bottom)
    leftPaint.run {
      style = Paint.Style.FILL
      isAntiAlias = true
      // The shader is cleared because style one leaves a gradient on this paint, and a shader
      // overrides the solid colour.
      shader = null
      color = getColorById(R.color.bg_focus_start_color)
    }
    borderPaint.run {
      style = Paint.Style.FILL
      isAntiAlias = true
      color = getColorById(R.color.bg_focus_border_color_two)
    }
    rightPaint.run {
      style = Paint.Style.FILL
      isAntiAlias = true
      shader = null
      color = getColorById(R.color.bg_focus_end_color)
    }
    leftPath.run {
      reset()
      // Radii pairs go top-left, top-right, bottom-right, bottom-left, so only the two outer
      // corners of this strip are rounded.
      addRoundRect(
              leftBounds,
              floatArrayOf(
                      cornerRadius, cornerRadius,
                      0f, 0f,
                      0f, 0f,
                      cornerRadius, cornerRadius
              ), Path.Direction.CW)
    }
    rightPath.run {
      reset()
      addRoundRect(
              rightBounds,
              floatArrayOf(
                      0f, 0f,
                      cornerRadius, cornerRadius,
                      cornerRadius, cornerRadius,
                      0f, 0f
              ), Path.Direction.CW)
    }

    borderPath.run {
      reset()
      addRoundRect(borderBounds, cornerRadius, cornerRadius, Path.Direction.CCW)
    }
  }

  /**
   * Build gradient for simple focus frame.
   */
  private fun buildGradient() {
    // Only style 2 sets a gradient here, running diagonally from the top-left to the bottom-right
    // of the bounds; null positions space the two colours evenly.
    when (style) {
      1 -> {
      }
      2 -> {
        leftPaint.apply {
          shader = LinearGradient(
                  bounds.left,
                  bounds.top,
                  bounds.right,
                  bounds.bottom,
                  intArrayOf(
                          getColorById(R.color.bg_focus_end_color_alpha),
                          getColorById(R.color.bg_focus_border_start_color)
                  ),
                  null,
                  Shader.TileMode.CLAMP
          )
          isAntiAlias = true
        }
      }
    }
  }

  /**
   * Stores the rectangle and rebuilds at once, so style, simple, hidden, radius and stroke should
   * be set before this call.
   */
  fun setBounds(bounds: RectF): FocusBorderPainter {
    this.bounds = bounds
    apply()
    return this
  }

  /**
   * Changes nothing drawn until the next apply() or setBounds.
   */
  fun setCornerRadius(cornerRadius: Float): FocusBorderPainter {
    this.cornerRadius = cornerRadius
    return this
  }

  fun setStyle(style: Int): FocusBorderPainter {
    this.style = style
    return this
  }

  fun setStrokeWidth(strokeWidth: Float): FocusBorderPainter {
    this.strokeWidth = strokeWidth
    return this
  }

  fun setHidden(hidden: Boolean): FocusBorderPainter {
    this.hidden = hidden
    return this
  }

  fun setSimple(simple: Boolean): FocusBorderPainter {
    this.simple = simple
    return this
  }
}
