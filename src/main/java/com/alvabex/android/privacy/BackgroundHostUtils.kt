/*
 * Applies a background to a view along one of two paths, chosen by FeatureSwitch.isEnabled(). When
 * the switch is off, the drawable is simply assigned. When it is on, the drawable is assigned, and
 * a VipBackgroundHost view that receives a BackgroundDrawable also gets every hint the drawable
 * marks as set. Two helpers resolve colors and dimensions through the application instance.
 */
@file:JvmName("BackgroundHostUtils")

package com.alvabex.android.privacy

import android.graphics.drawable.Drawable
import android.view.View
import com.alvabex.android.common.businesslib.common.app.BaseApplication

/**
 * Java callers see this extension as setFocusBackground.
 */
@JvmName("setFocusBackground")
fun View.setTvBackground(drawable: BackgroundDrawable?) {
    if (!FeatureSwitch.isEnabled()) {
        setXsgBackground(this, drawable)
    } else {
        setMwBackground(this, drawable)
    }
}

fun setXsgBackground(view: View, drawable: Drawable?) {
    // Each setter rechecks the switch, so calling the wrong one directly does nothing.
    if (!FeatureSwitch.isEnabled()) {
        view.background = drawable
    }
}

fun setMwBackground(view: View, drawable: Drawable?) {
    if (FeatureSwitch.isEnabled()) {
        view.background = drawable
        // Clearing the background also resets a host's style to 0 before returning.
        if (drawable == null) {
            if (view is VipBackgroundHost) {
                view.setMwBgStyle(0)
            }
            return
        }
        // Plain drawables and plain views stop here, with only the background assigned.
        if (drawable !is BackgroundDrawable || view !is VipBackgroundHost) {
            return
        }
        if (drawable.isStyleSet()) {
            view.setMwBgStyle(drawable.getStyle())
        }
        if (drawable.isRadiusSet()) {
            view.setMwBgRadius(drawable.getRadius())
        }
        if (drawable.isGapWidthSet()) {
            view.setMwBgGapWidth(drawable.getGapWidth())
        }
        if (drawable.isVipSet()) {
            view.setIsVip(drawable.isVip())
        }
        if (drawable.isIgnoreStateSet()) {
            view.setNeedIgnoreState(drawable.needsIgnoreState())
        }
    }
}

fun getColorById(colorId: Int): Int {
    return BaseApplication.getInst().resources.getColor(colorId)
}

fun getDimensionPixelSizeById(dimenId: Int): Int {
    // Lookups use the application's resources, not the view's context.
    return BaseApplication.getInst().resources.getDimensionPixelSize(dimenId)
}
