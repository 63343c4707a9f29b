package com.alvabex.android.common.businesslib.common.network;

/**
 * A network-type change callback registered with NetworkHelper; the same single method as
 * NetworkChangeListener.
 */
public interface NetChangeObserver extends NetworkChangeListener {
}
