/*
 * Forwards initCrashReporting to a static call c on class b.
 */
package com.obnotix.helper;

import com.bytedance.crash.j.b;

public class CrashHelper {
	
	public static void initCrashReporting() {
		b.c();
	}

}
