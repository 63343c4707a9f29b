package com.alvabex.android.common.uilibrary.widget;

/** Window callback wrapper; named only in the launch preload list. */
public class WindowCallbackWrapper {
}
