/*
 * A ConstraintLayout that asks an installed interceptor about each key event before normal
 * dispatch, so a screen can take keys before its children see them. It holds one interceptor at a
 * time, and each set replaces the previous one.
 */
package com.alvabex.android.privacy

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.KeyEvent

/**
 * Routes key events through an optional interceptor before normal ConstraintLayout handling.
 */
open class TvKeyEventConstraintLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

  /**
   * Null until setOnDispatchKeyEvent is called; while it is null, dispatch is unchanged.
   */
  private var dispatchKeyEventListener: KeyEventInterceptor? = null

  override fun dispatchKeyEvent(event: KeyEvent): Boolean {
    if (dispatchKeyEventListener != null) {
      // A true result from the interceptor consumes the key; false falls through to normal
      // dispatch.
      return dispatchKeyEventListener!!.intercept(event) || super.dispatchKeyEvent(event)
    }
    // With no interceptor set, the layout behaves exactly like a plain ConstraintLayout.
    return super.dispatchKeyEvent(event)
  }

  /**
   * Replaces any interceptor set before; only the latest one is asked.
   */
  fun setOnDispatchKeyEvent(dispatchKeyEvent: KeyEventInterceptor) {
    dispatchKeyEventListener = dispatchKeyEvent
  }

  /**
   * Return true to consume the key, or false to let the children handle it.
   */
  interface KeyEventInterceptor {
    fun intercept(event: KeyEvent): Boolean
  }
}
