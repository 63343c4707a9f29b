/*
 * Loads the placeholder and fallback drawables from the application's resources and returns them
 * only when they are usable bitmaps. Each method returns null otherwise, so callers must handle
 * null.
 */
package com.alvabex.android.common.businesslib.common.util;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.tv.R;

public class DefaultDrawables {
    public static Drawable getPlaceholderDrawable() {
        Drawable drawable = BaseApplication.getInst().getContext().getResources().getDrawable(R.drawable.default_placeholder);
        // A width of 1 or less counts as unusable, so a one-pixel-wide bitmap gives null, the same
        // as a missing or non-bitmap drawable.
        if (drawable == null || !(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getIntrinsicWidth() <= 1) {
            return null;
        }
        return drawable;
    }

    public static Drawable getFallbackDrawable() {
        Drawable drawable = BaseApplication.getInst().getContext().getResources().getDrawable(R.drawable.default_fallback);
        if (drawable == null || !(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getIntrinsicWidth() <= 1) {
            return null;
        }
        return drawable;
    }
}
