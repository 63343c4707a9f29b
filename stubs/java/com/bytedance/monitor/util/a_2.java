// Stand-in for a monitor utility class (com.bytedance.monitor.util.a_2); named only in the launch preload list.
package com.bytedance.monitor.util;

public class a_2 {
}
