package com.alvabex.android.common.businesslib.common.data;

/** Data helper; named only in the launch preload list. */
public class DataHelper {
}
