// Stand-in for an AppLog-common class (com.ss.android.common.a.a.a_2); named only in the launch preload list.
package com.ss.android.common.a.a;

public class a_2 {
}
