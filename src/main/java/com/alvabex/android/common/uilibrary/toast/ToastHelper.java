/*
 * Every public overload funnels into one private show method, with defaults for what it omits: no
 * custom view, zero offset, no margins and no background drawable. The plain, centre and system
 * variants therefore behave alike. show drops empty calls, moves to the main looper when needed,
 * and maps the duration. It then builds the toast from the application context and applies the
 * view, drawable and margins before centring it.
 */
package com.alvabex.android.common.uilibrary.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * Shows the app's toasts, centred on the screen, on the main thread. A duration of 1 or of 3000 ms
 * and more is a long toast, anything else a short one.
 */
public class ToastHelper {

    public static void showToast(Context context, CharSequence text, int duration) {
        show(context, text, duration, null, 0, null, 0);
    }

    /**
     * The resource is resolved on the calling thread, before any move to the main thread.
     */
    public static void showToast(Context context, int textResId, int duration) {
        show(context, context.getString(textResId), duration, null, 0, null, 0);
    }

    public static void showCenterToast(Context context, int textResId, int duration) {
        show(context, context.getString(textResId), duration, null, 0, null, 0);
    }

    public static void showCenterToast(Context context, int textResId) {
        show(context, context.getString(textResId), Toast.LENGTH_SHORT, null, 0, null, 0);
    }

    public static void showCenterToast(Context context, CharSequence text, int duration) {
        show(context, text, duration, null, 0, null, 0);
    }

    /**
     * The view replaces the toast's default layout.
     */
    public static void showCenterToast(Context context, int textResId, View view) {
        show(context, context.getString(textResId), Toast.LENGTH_SHORT, view, 0, null, 0);
    }

    public static void showCenterToast(Context context, CharSequence text, int duration, View view) {
        show(context, text, duration, view, 0, null, 0);
    }

    public static void showCenterToast(Context context, CharSequence text, int duration, View view, int yOffset) {
        show(context, text, duration, view, yOffset, null, 0);
    }

    public static void showCenterToast(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT, null, 0, null, 0);
    }

    /**
     * A resource id of 0 means no background drawable.
     */
    public static void showCenterToastWithDrawable(Context context, CharSequence text, int drawableResId) {
        show(context, text, Toast.LENGTH_SHORT, null, 0, null, drawableResId);
    }

    public static void showCenterToastWithMargins(Context context, CharSequence text, int duration, int[] margins) {
        show(context, text, duration, null, 0, margins, 0);
    }

    public static void showCenterToastWithMargins(Context context, CharSequence text, int duration, int[] margins, int drawableResId) {
        show(context, text, duration, null, 0, margins, drawableResId);
    }

    public static void showSystemCenterToast(Context context, CharSequence text, int duration) {
        show(context, text, duration, null, 0, null, 0);
    }

    public static void showSystemCenterToast(Context context, CharSequence text, int duration, View view) {
        show(context, text, duration, view, 0, null, 0);
    }

    private static void show(final Context context, final CharSequence text, final int duration, final View view,
                             final int yOffset, final int[] margins, final int drawableResId) {
        // A call with empty text still shows when it has a view.
        if (context == null || (TextUtils.isEmpty(text) && view == null)) {
            return;
        }
        // Off the main thread the call reposts itself with the same arguments and runs the checks
        // again there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(context, text, duration, view, yOffset, margins, drawableResId);
                }
            });
            return;
        }
        // Examples: 0 gives a short toast, 1 a long one, 2000 short and 3500 long.
        int length = (duration == Toast.LENGTH_LONG || duration >= 3000) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        // The application context keeps the toast from holding the caller's activity.
        Toast toast = Toast.makeText(context.getApplicationContext(), text, length);
        if (view != null) {
            // The view replaces the layout that makeText filled, so the text shows only if the
            // view itself shows it.
            toast.setView(view);
        }
        int xOffset = 0;
        int y = yOffset;
        // An array with fewer than four entries is ignored. Example: margins {20, 0, 10, 40} give
        // an x offset of 10 and a y offset of yOffset - 40.
        if (margins != null && margins.length >= 4) {
            // left, top, right, bottom margins in px shift the centred toast
            xOffset = margins[0] - margins[2];
            y += margins[1] - margins[3];
        }
        // getView can return null, and then the drawable is skipped.
        if (drawableResId != 0 && toast.getView() != null) {
            toast.getView().setBackgroundResource(drawableResId);
        }
        toast.setGravity(Gravity.CENTER, xOffset, y);
        toast.show();
    }
}
