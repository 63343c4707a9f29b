/*
 * Contract for registering and unregistering listeners on incoming frontier messages, plus the
 * inherited support check.
 */
package com.alvabex.android.tv.connection.abs;

import com.alvabex.android.tv.connection.listener.IFrontierListener;

public interface IFrontierService extends IFrontierServiceSupport {

    void registerFrontierMessage(IFrontierListener listener);

    void unregisterFrontierMessage(IFrontierListener listener);
}
