// Stand-in for the APM frame-rate tracer (com.bytedance.apm.trace.fps.FpsTracer); named only in the launch preload list.
package com.bytedance.apm.trace.fps;

public class FpsTracer {
    public interface IFPSCallBack {
    }

    public interface IDropFrameCallback {
    }
}
