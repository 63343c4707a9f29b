package com.alvabex.android.common.uilibrary.util;

/** UI utilities; named only in the launch preload list. */
public class UiUtils {
}
