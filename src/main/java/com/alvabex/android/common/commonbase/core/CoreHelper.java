package com.alvabex.android.common.commonbase.core;

/** Core helper; named only in the launch preload list. */
public class CoreHelper {
}
