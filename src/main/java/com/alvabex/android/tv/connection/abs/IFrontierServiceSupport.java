/*
 * Single-method contract reporting whether frontier messaging is available now.
 */
package com.alvabex.android.tv.connection.abs;

public interface IFrontierServiceSupport {

    // 当前是否支持Frontier
    boolean isSupportFrontier();
}
