// Stand-in for the AppLog worker thread (com.ss.android.common.applog.TeaThread); named only in the launch preload list.
package com.ss.android.common.applog;

public class TeaThread {
}
