/*
 * Extends RelativeLayout so outside handlers can intercept key events, touch gestures and focus
 * requests before normal dispatch. It also remembers its currently focused descendant for
 * subclasses. Each hook is optional, and with none set every override falls through to
 * RelativeLayout.
 */
package com.alvabex.android.privacy

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout

open class TvKeyEventRelativeLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

  private var gestureDetector: GestureDetector? = null

  override fun dispatchKeyEvent(event: KeyEvent): Boolean {
    if (dispatchKeyEventListener != null) {
      // If the interceptor returns true, super is not called and the event counts as handled.
      return dispatchKeyEventListener!!.intercept(event) || super.dispatchKeyEvent(event)
    }
    return super.dispatchKeyEvent(event)
  }

  fun setOnDispatchKeyEvent(dispatchKeyEvent: KeyEventInterceptor) {
    dispatchKeyEventListener = dispatchKeyEvent
  }

  private var dispatchKeyEventListener: KeyEventInterceptor? = null

  protected var focusedView: View? = null

  private var commonGestureListener: TouchHandler? = null

  var mInterceptRequestFocusListener: FocusRequestInterceptor? = null

  fun setInterceptRequestFocusListener(listener: FocusRequestInterceptor?) {
    mInterceptRequestFocusListener = listener
  }

  /**
   * Setting the same listener again keeps the existing detector. A different one drops it, so the
   * next touch builds a detector for the new listener.
   */
  fun setCommonGestureListener(commonGestureListener: TouchHandler) {
    if (commonGestureListener == this.commonGestureListener) {
      return
    }
    this.commonGestureListener = commonGestureListener
    gestureDetector = null
  }


  override fun requestChildFocus(child: View?, focused: View?) {
    // The focused descendant is recorded before super so subclasses can read it through
    // focusedView.
    focusedView = focused
    super.requestChildFocus(child, focused)
  }

  override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
    if (commonGestureListener == null) {
      return super.dispatchTouchEvent(ev)
    }
    if (gestureDetector == null) {
      gestureDetector = createGestureDetector(commonGestureListener!!)
    }
    // An up event consumed by onTouchUp never reaches the gesture detector or the children.
    if (ev.action == MotionEvent.ACTION_UP && commonGestureListener?.onTouchUp(ev) == true) {
      return true
    }
    return if (gestureDetector?.onTouchEvent(ev) == true) {
      true
    } else super.dispatchTouchEvent(ev)
  }

  override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean {
    // When the interceptor returns true, focus is reported as taken without moving it.
    if (mInterceptRequestFocusListener != null && mInterceptRequestFocusListener!!.intercept()) {
      return true
    }
    return super.requestFocus(direction, previouslyFocusedRect)
  }

  interface KeyEventInterceptor {
    fun intercept(event: KeyEvent): Boolean
  }

  interface FocusRequestInterceptor {

    fun intercept(): Boolean
  }
}
