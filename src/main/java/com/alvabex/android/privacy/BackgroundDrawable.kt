/*
 * A StateListDrawable that also carries optional hints for a background host: style, corner
 * radius, gap width, a VIP flag and an ignore-state flag. Each hint is paired with a *Set flag.
 * The chainable with* and add* methods build the drawable and return the same instance.
 * setMwBackground forwards a hint to a VipBackgroundHost view only when its flag is true, so any
 * hint not set by a caller leaves the view's current value unchanged.
 */
package com.alvabex.android.privacy

import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import com.bytedance.common.utility.UIUtils
import com.alvabex.android.common.businesslib.common.app.BaseApplication

/**
 * 将设置背景的这一块统一处理
 */
class BackgroundDrawable : StateListDrawable() {

    private var vip = false
    /**
     * Each *Set flag in this class gates whether setMwBackground forwards the paired value, so a
     * default value alone is never pushed to the view.
     */
    private var vipSet = false

    /**
     * getStyle returns 2 until withStyle is called, but styleSet stays false, so the 2 is not
     * forwarded.
     */
    private var style: Int = 2
    private var styleSet = false

    private var radius: Float = 0f
    private var radiusSet = false

    private var gapWidth: Float = 0f
    private var gapWidthSet = false

    private var ignoreStateSet = false

    private var needIgnoreState = false

    /**
     * These defaults leave radiusSet and gapWidthSet false: getters report them, but
     * setMwBackground ignores them until withRadius or withGapWidth is called.
     */
    init {
        // Needs BaseApplication.getInst() to be ready. 6 and 4 are dp values converted to pixels.
        radius = UIUtils.dip2Px(BaseApplication.getInst(), 6f)
        gapWidth = UIUtils.dip2Px(BaseApplication.getInst(), 4f)
    }

    fun isVipSet(): Boolean {
        return vipSet
    }

    fun isVip(): Boolean {
        return vip
    }

    fun isStyleSet(): Boolean {
        return styleSet
    }

    fun getStyle(): Int {
        return style
    }

    private fun setStyle(style: Int) {
        this.style = style
        styleSet = true
    }

    fun isRadiusSet(): Boolean {
        return radiusSet
    }

    fun getRadius(): Float {
        return radius
    }

    private fun setRadius(radius: Float) {
        this.radius = radius
        radiusSet = true
    }

    fun isGapWidthSet(): Boolean {
        return gapWidthSet
    }

    fun getGapWidth(): Float {
        return gapWidth
    }

    private fun setGapWidth(gapWidth: Float) {
        this.gapWidth = gapWidth
        this.gapWidthSet = true
    }

    fun isIgnoreStateSet(): Boolean {
        return ignoreStateSet
    }

    fun needsIgnoreState(): Boolean {
        return needIgnoreState
    }

    fun withGapWidth(gapWidth: Float): BackgroundDrawable {
        setGapWidth(gapWidth)
        return this
    }

    fun withRadius(radius: Float): BackgroundDrawable {
        setRadius(radius)
        return this
    }

    fun withStyle(style: Int): BackgroundDrawable {
        setStyle(style)
        return this
    }

    fun addFocusedState(drawable: Drawable): BackgroundDrawable {
        addState(intArrayOf(android.R.attr.state_focused), drawable)
        return this
    }

    fun addDefaultState(drawable: Drawable): BackgroundDrawable {
        // An empty state set matches every state, and StateListDrawable uses the first matching
        // entry in insertion order, so this must come after any specific state.
        addState(intArrayOf(), drawable)
        return this
    }

    /**
     * 添加具有焦点和默认状态的背景
     */
    fun addFocusAndDefault(focus: Drawable, normal: Drawable): BackgroundDrawable {
        // Focus is added before the default so that the catch-all entry does not shadow it.
        return addFocusedState(focus).addDefaultState(normal)
    }

}
