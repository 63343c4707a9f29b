// Stand-in for the business plug-in's cast-sink binder (com.alvabex.tv.plugin.cast_sink.aidl_impl.HostSinkProxyImpl,
// loaded by name by SinkServiceProxy). Plain: a binder that answers no transaction.
package com.alvabex.tv.plugin.cast_sink.aidl_impl;

import android.os.Binder;

public class HostSinkProxyImpl extends Binder {
}
