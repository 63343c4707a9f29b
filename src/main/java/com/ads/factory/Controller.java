/*
 * Declares a controller that takes a tracking flag in configure and can be released.
 */
package com.ads.factory;

public interface Controller {
    ScopedController configure(boolean trackingOption);
    void release();
}
