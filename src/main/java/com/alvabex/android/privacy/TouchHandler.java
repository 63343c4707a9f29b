/*
 * Declares touch callbacks: a mode-aware event entry, down and up handlers, and a pressed query.
 */
package com.alvabex.android.privacy;

import android.view.MotionEvent;

public interface TouchHandler {
    boolean onTouchEvent(MotionEvent event, int mode);
    boolean onTouchDown(MotionEvent event);
    boolean onTouchUp(MotionEvent event);
    boolean isPressed();
}
