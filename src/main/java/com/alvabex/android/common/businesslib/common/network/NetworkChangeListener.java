/*
 * Single-method callback that receives a NetworkUtils.NetworkType value through onReceive.
 */
package com.alvabex.android.common.businesslib.common.network;

import com.bytedance.common.utility.NetworkUtils;

public interface NetworkChangeListener {

    void onReceive(NetworkUtils.NetworkType networkType);

}
