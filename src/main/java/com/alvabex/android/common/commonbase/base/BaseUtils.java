package com.alvabex.android.common.commonbase.base;

/** Base utilities; named only in the launch preload list. */
public class BaseUtils {
}
