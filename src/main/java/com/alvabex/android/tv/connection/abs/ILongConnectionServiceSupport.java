/*
 * Single-method contract telling whether long-connection cloud control is currently supported.
 */
package com.alvabex.android.tv.connection.abs;

public interface ILongConnectionServiceSupport {

    // 当前是否支持长连云控
    boolean isSupportLongConnection();
}
