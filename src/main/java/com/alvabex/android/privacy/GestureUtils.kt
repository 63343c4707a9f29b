/*
 * Turns scroll distances into a direction code and wraps a TouchHandler in a GestureDetector. The
 * detector passes down events, scroll events and tap-up events through to the handler.
 */
package com.alvabex.android.privacy

import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

/**
 * @ description 获得滑动方向：0 为 x 非负，1 为 x 为负，2 为 y 为负，3 为 y 非负
 * @ param x x轴方向的滑动距离
 * @ param y y轴方向的滑动距离
 */
fun getSwipeDirection(x: Float, y: Float): Int {
    // A tie in magnitude counts as horizontal. For example, x=3, y=-3 gives 0.
    return if (abs(x) < abs(y)) {
        if (y < 0) {
            2
        } else {
            3
        }
    } else {
        if (x < 0) {
            1
        } else {
            0
        }
    }
}

fun createGestureDetector(touchHandler: TouchHandler): GestureDetector {
    return GestureDetector(null, object : GestureDetector.SimpleOnGestureListener() {

        override fun onDown(e: MotionEvent): Boolean {
            return touchHandler.onTouchDown(e)
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float,
                              distanceY: Float): Boolean {
            // Scroll distances are the previous position minus the current one. A finger moving
            // left therefore gives a positive distanceX and direction 0.
            return touchHandler.onTouchEvent(e2, getSwipeDirection(distanceX, distanceY))
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // Tap-up reports the handler's pressed state instead of always consuming the event.
            return touchHandler.isPressed
        }
    })
}
