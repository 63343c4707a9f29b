// Stand-in for the network dispatcher request contract (com.bytedance.frameworks.baselib.network.dispatcher.IRequest);
// named only in the launch preload list.
package com.bytedance.frameworks.baselib.network.dispatcher;

public interface IRequest {
    enum Priority {
    }
}
