package com.alvabex.android.common.commonbase.base;

/** Base helper; named only in the launch preload list. */
public class BaseHelper {
}
