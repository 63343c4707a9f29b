/*
 * Builds the focus backgrounds used by TV text hosts and stores privacy consent. The two bind
 * methods give a host its text, a background from buildDrawable, and fixed animation and bold
 * flags. buildDrawable pairs a bitmap-backed round drawable for focus with a shape drawable for
 * the default state, and picks the combination by FeatureSwitch.isEnabled(). The default bitmap is
 * decoded once and cached in this object. acceptPrivacy is independent of the drawable code.
 */
package com.alvabex.android.privacy

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.support.v4.content.ContextCompat
import com.bytedance.common.utility.UIUtils
import com.alvabex.android.common.businesslib.common.app.BaseApplication
import com.alvabex.android.common.commonbase.thread.MainThreadHandler
import com.alvabex.hostcommon.proxy.utils.HostApplicationUtils
import com.pluto.Pluto

object FocusHelper {

  /**
   * A null host turns every call into a no-op. The background keeps the default fill and gets a
   * border in the menu background colour.
   */
  fun bindFocusText(host: TvAutoScaleTextViewHost?, text: String?) {
    host?.setText(text)
    host?.setTvBackground(
            buildDrawable(
                    radius = getDimensionPixelSizeById(R.dimen.bg_focus_text_radius).toFloat(),
                    borderColor = ContextCompat.getColor(BaseApplication.getInst(), R.color.menu_bg_default_color)
            )
    )
    host?.setActivateAni(false)
    host?.setIgnoreAni(true)
    host?.setFocusBold(true)
  }

  /**
   * Works like bindFocusText, except the fill takes the menu colour and the gap width is 2 dp
   * instead of the 4 dp default; the border keeps its default colour.
   */
  fun bindFocusTextBordered(host: TvAutoScaleTextViewHost?, text: String?) {
    host?.setText(text)
    host?.setTvBackground(
            buildDrawable(
                    radius = getDimensionPixelSizeById(R.dimen.bg_focus_text_radius).toFloat(),
                    defFillColor = ContextCompat.getColor(BaseApplication.getInst(), R.color.menu_bg_default_color),
                    borderWidth = UIUtils.dip2Px(BaseApplication.getInst(), 2f)
            )
    )
    host?.setActivateAni(false)
    host?.setIgnoreAni(true)
    host?.setFocusBold(true)
  }

  /**
   * JvmOverloads lets Java callers omit trailing arguments. Defaults are evaluated on each call,
   * so the bitmap comes from the shared cache every time.
   */
  @JvmOverloads
  fun buildDrawable(
          radius: Float = BaseApplication.getInst().resources.getDimension(R.dimen.bg_focus_text_radius),
          cornerStyle: CornerStyle = CornerStyle.CornerNone,
          defFillColor: Int = ContextCompat.getColor(BaseApplication.getInst(), R.color.bg_focus_fill_color),
          borderColor: Int = ContextCompat.getColor(BaseApplication.getInst(), R.color.menu_bg_default_color),
          borderWidth: Float = UIUtils.dip2Px(BaseApplication.getInst(), 4f),
          backgroundBitmap: Bitmap? = getDefaultBitmap()
  ): BackgroundDrawable {
    val focus = RoundDrawable(backgroundBitmap)
    focus.setCornerRadius(radius, cornerStyle)

    val defaultDrawable =
            ShapeDrawableFactory.createBackground(cornerStyle.value, defFillColor, radius.toInt())
    // A border colour of 0 means no stroke is added. The stroke width comes from the xigua_1dip
    // dimension, while borderWidth is used only as the gap width below.
    if (borderColor != 0) {
      val borderWidthDimension
              : Int = BaseApplication.getInst().resources.getDimension(R.dimen.xigua_1dip)
              .toInt()
      defaultDrawable.setStroke(borderWidthDimension, borderColor)
    }
    // With the switch on, only the default state is added and the focus look comes from style 2,
    // the radius and the gap. With it off, the bitmap drawable serves as the focused state.
    return if (FeatureSwitch.isEnabled()) {
      BackgroundDrawable()
              .addDefaultState(defaultDrawable)
              .withStyle(2)
              .withRadius(radius)
              .withGapWidth(borderWidth)
    } else {
      BackgroundDrawable().addFocusAndDefault(focus, defaultDrawable)
    }
  }

  /**
   * value is the number passed to ShapeDrawableFactory.createBackground.
   */
  sealed class CornerStyle(val value: Int) {

    object CornerNone : CornerStyle(0)
    object CornerTop : CornerStyle(1)
    object CornerBottomLeft : CornerStyle(2)
    object CornerTopLeft : CornerStyle(3)
    object CornerLeft : CornerStyle(4)
    object CornerBottom : CornerStyle(5)
    object CornerTopRight : CornerStyle(6)
    object CornerAll : CornerStyle(7)
    object CornerRight : CornerStyle(8)
    object CornerBottomRight : CornerStyle(9)
  }

  private var cachedBitmap: Bitmap? = null

  /**
   * Decodes again when the cached bitmap was recycled, so later calls get a freshly decoded
   * bitmap.
   */
  fun getDefaultBitmap(): Bitmap? {
    if (cachedBitmap == null || cachedBitmap!!.isRecycled) {
      cachedBitmap = BitmapFactory.decodeResource(
              BaseApplication.getInst().resources,
              R.drawable.drawable_default_rectangle
      )
    }
    return cachedBitmap
  }

  /**
   * commit() writes both flags synchronously before the host is notified. Any Throwable from the
   * notification is swallowed, so the stored flags stay set.
   */
  fun acceptPrivacy() {
    val privacy = Pluto.getSharedPreferences(MainThreadHandler.getAppContext(), "default_settings", Context.MODE_PRIVATE)
    val dialog = Pluto.getSharedPreferences(MainThreadHandler.getAppContext(), "user_privacy_dialog", Context.MODE_PRIVATE)
    privacy.edit().putBoolean("agreement_confirm", true).commit()
    dialog.edit().putBoolean("agreement_confirm", true).commit()
    try {
      HostApplicationUtils.notifyPrivacyIsOK(true)
    } catch (e: Throwable) {
      // ignore
    }
  }
}
