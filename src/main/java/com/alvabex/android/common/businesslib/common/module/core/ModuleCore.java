package com.alvabex.android.common.businesslib.common.module.core;

/** Module core; named only in the launch preload list. */
public class ModuleCore {
}
