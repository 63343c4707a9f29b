// Stand-in for an AppLog-common class (com.ss.android.common.a.a.b); named only in the launch preload list.
package com.ss.android.common.a.a;

public class b {
}
