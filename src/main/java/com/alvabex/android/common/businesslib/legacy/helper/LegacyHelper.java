package com.alvabex.android.common.businesslib.legacy.helper;

/** Legacy helper; named only in the launch preload list. */
public class LegacyHelper {
}
