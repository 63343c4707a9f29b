/*
 * Shared holder whose getContext asks BaseApplication.getInst() on every call instead of keeping a
 * Context of its own.
 */
package app.util;

import android.content.Context;

import com.alvabex.android.common.businesslib.common.app.BaseApplication;

/**
 * Gives the application Context.
 */
public class ContextHolder {

    private static final ContextHolder INSTANCE = new ContextHolder();

    public static ContextHolder getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return BaseApplication.getInst();
    }
}
