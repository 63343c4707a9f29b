package com.alvabex.android.privacy

import android.graphics.drawable.Drawable
import android.view.View
import com.alvabex.android.common.businesslib.common.app.AbsApplication

/**
 * Switch off uses the plain path and switch on uses the host path. Each setter rechecks the switch
 * and does nothing when called under the other setting.
 */
fun setTvBackground(view: View, drawable: BackgroundDrawable?) {
    if (!FeatureSwitch.isEnabled()) {
        setXsgBackground(view, drawable)
    } else {
        setMwBackground(view, drawable)
    }
}

fun setXsgBackground(view: View, drawable: Drawable?) {
    if (!FeatureSwitch.isEnabled()) {
        view.background = drawable
    }
}

fun setMwBackground(view: View, drawable: Drawable?) {
    if (FeatureSwitch.isEnabled()) {
        view.background = drawable
        // Null resets the host style to 0 so no earlier style lingers.
        if (drawable == null) {
            if (view is VipBackgroundHost) {
                view.mwBgStyle = 0
            }
            return
        }
        // Only fields flagged as set are copied; the rest keep the view's current values.
        if (drawable !is BackgroundDrawable || view !is VipBackgroundHost) {
            return
        }
        if (drawable.isStyleSet()) {
            view.mwBgStyle = drawable.getStyle()
        }
        if (drawable.isRadiusSet()) {
            view.mwBgRadius = drawable.getRadius()
        }
        if (drawable.isGapWidthSet()) {
            view.mwBgGapWidth = drawable.getGapWidth()
        }
        if (drawable.isVipSet()) {
            view.setIsVip(drawable.isVip())
        }
        if (drawable.isIgnoreStateSet()) {
            view.needIgnoreState = drawable.needsIgnoreState()
        }
    }
}

fun getColorById(colorId: Int): Int {
    return AbsApplication.getInst().resources.getColor(colorId)
}

fun getDimensionPixelSizeById(dimenId: Int): Int {
    return AbsApplication.getInst().resources.getDimensionPixelSize(dimenId)
}
