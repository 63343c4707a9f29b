/*
 * Static pass-through methods expose center toasts, system toasts and immediate snack-bar
 * dismissal to callers. Each method forwards its arguments to the ToastHelper or SnackBarHelper
 * method of matching shape and keeps no state of its own. Overloads differ only in which of text,
 * resource id, duration, view, offset, margins or drawable they supply. The NewProxy annotation on
 * each method carries a version of 313, 360 or 374.
 */
package com.alvabex.hostcommon.proxy.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.alvabex.android.common.uilibrary.toast.SnackBarHelper;
import com.alvabex.android.common.uilibrary.toast.ToastHelper;

public class ToastUtils {
    @NewProxy(version = 313)
    public static void showCenterToast(Context context, int textResId, int duration) {
        ToastHelper.showCenterToast(context, textResId, duration);
    }

    @NewProxy(version = 313)
    public static void showCenterToast(Context context, int textResId) {
        ToastHelper.showCenterToast(context, textResId);
    }

    @NewProxy(version = 313)
    public static void showCenterToast(Context context, CharSequence text, int duration) {
        ToastHelper.showCenterToast(context, text, duration);
    }

    @NewProxy(version = 313)
    public static void showCenterToast(Context context, int textResId, View view) {
        ToastHelper.showCenterToast(context, textResId, view);
    }

    @NewProxy(version = 374)
    public static void showCenterToastWithDrawable(Context context, CharSequence text, int drawableResId) {
        ToastHelper.showCenterToastWithDrawable(context, text, drawableResId);
    }

    @NewProxy(version = 313)
    public static void showCenterToast(Context context, CharSequence text, int duration, View view) {
        ToastHelper.showCenterToast(context, text, duration, view);
    }

    @NewProxy(version = 313)
    public static void showCenterToast(Context context, CharSequence text, int duration, View view, int yOffset) {
        ToastHelper.showCenterToast(context, text, duration, view, yOffset);
    }

    @NewProxy(version = 313)
    public static void showCenterToast(Context context, CharSequence text) {
        ToastHelper.showCenterToast(context, text);
    }

    @NewProxy(version = 313)
    public static void dismissSnackBarImmediate(Activity activity) {
        SnackBarHelper.dismissImmediate(activity);
    }

    @NewProxy(version = 313)
    public static void showCenterToastWithMargins(Context context, CharSequence text, int duration, int[] margins) {
        ToastHelper.showCenterToastWithMargins(context, text, duration, margins);
    }

    @NewProxy(version = 374)
    public static void showCenterToastWithMarginsAndDrawable(Context context, CharSequence text, int duration, int[] margins, int drawableResId) {
        ToastHelper.showCenterToastWithMargins(context, text, duration, margins, drawableResId);
    }

    @NewProxy(version = 360)
    public static void showSystemCenterToast(Context context, CharSequence text, int duration) {
        ToastHelper.showSystemCenterToast(context, text, duration);
    }

    @NewProxy(version = 360)
    public static void showSystemCenterToast(Context context, int duration, View view) {
        // Passes an empty string as the text, so the view is the only content the caller supplies.
        ToastHelper.showSystemCenterToast(context, "", duration, view);
    }
}
