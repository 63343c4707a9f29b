// Stand-in for a monitor collector class (com.bytedance.monitor.collector.h); named only in the launch preload list.
package com.bytedance.monitor.collector;

public class h {
}
