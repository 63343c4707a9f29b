package com.ads.factory;

/**
 * Base of the ad-event listeners; Factory keeps a no-op one.
 */
public interface BaseListener {
}
