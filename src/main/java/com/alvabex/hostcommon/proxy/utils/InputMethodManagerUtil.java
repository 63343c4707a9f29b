/*
 * When a finishing activity is destroyed, tryFixMemoryLeakOnDestroy uses reflection on
 * InputMethodManager's hidden members to drop the references the manager still holds to that
 * activity's window and views. A static switch set by setFixMemoryLeak can turn this off. Steps
 * run in a fixed order and stop early when the manager does not belong to this activity; any
 * reflection failure is caught and only logged.
 */
package com.alvabex.hostcommon.proxy.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bytedance.common.utility.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Util for InputMethoodManagger
 * Fix memory leak.
 */
public class InputMethodManagerUtil {

    static final String TAG = "InputMethodManagerUtil";

    /**
     * Starts true; when set to false, tryFixMemoryLeakOnDestroy returns before doing anything.
     */
    private static boolean sFixMemoryLeak = true;

    @NewProxy(version = 313)
    public static void setFixMemoryLeak(boolean enable) {
        sFixMemoryLeak = enable;
    }

    /**
     * Try to fix memory leak in inputmethod.
     */
    @NewProxy(version = 313)
    public static void tryFixMemoryLeakOnDestroy(Activity activity) {
        if (!sFixMemoryLeak) {
            return;
        }

        // A null activity, or one that is not finishing, leaves the manager untouched.
        if (activity == null || !activity.isFinishing()) {
            return;
        }

        try {
            Object imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The static singleton field is named mInstance below JELLY_BEAN_MR2 and sInstance
            // from that level on.
            String mInstanceFieldName = (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) ? "mInstance" : "sInstance";
            Field mInstanceField = InputMethodManager.class.getDeclaredField(mInstanceFieldName);
            mInstanceField.setAccessible(true);
            Object mInstance = mInstanceField.get(null);
            // Proceeds only if the activity's service is that same singleton object, so a
            // different manager instance is never modified.
            if (mInstance != imm) {
                return;
            }
            boolean atLeastM = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
            // Below M, the manager's mCurRootView must be a View whose context is this activity;
            // otherwise the method returns without clearing anything.
            if (!atLeastM) {
                Field mCurRootViewField = InputMethodManager.class.getDeclaredField("mCurRootView");
                mCurRootViewField.setAccessible(true);
                Object mCurRootView = mCurRootViewField.get(imm);
                if (!(mCurRootView instanceof View) || ((View) mCurRootView).getContext() != activity) {
                    return;
                }
            }

            IBinder windowToken = activity.getWindow().getDecorView().getWindowToken();
            // windowDismissed needs a token; if the decor view has none, that call is skipped but
            // the later steps still run.
            if (windowToken != null) {
                Method windowDismissed = InputMethodManager.class.getDeclaredMethod("windowDismissed", IBinder.class);
                windowDismissed.setAccessible(true);
                windowDismissed.invoke(imm, windowToken);
            }

            if (!atLeastM) {
                Method focusIn = InputMethodManager.class.getDeclaredMethod("startGettingWindowFocus", View.class);
                focusIn.setAccessible(true);
                // The null view is wrapped in an Object array so it is passed as the single
                // argument rather than taken as the varargs array itself.
                focusIn.invoke(imm, new Object[]{null});
            }

            {
                // mServedView here and mNextServedView below are set to null so the manager holds
                // no view of the destroyed activity.
                Field mServedViewField = InputMethodManager.class.getDeclaredField("mServedView");
                mServedViewField.setAccessible(true);
                mServedViewField.set(imm, null);
            }

            {
                Field mNextServedViewField = InputMethodManager.class.getDeclaredField("mNextServedView");
                mNextServedViewField.setAccessible(true);
                mNextServedViewField.set(imm, null);
            }

            Logger.d(TAG, "fix memeory leak done " + activity);
        } catch (Throwable e) {
            Logger.d(TAG, "fix memory leak exception: " + e);
        }
    }
}
