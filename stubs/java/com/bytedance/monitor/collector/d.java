// Stand-in for a monitor collector class and its nested c (com.bytedance.monitor.collector.d); named only in the
// launch preload list.
package com.bytedance.monitor.collector;

public class d {
    public static class c {
    }
}
