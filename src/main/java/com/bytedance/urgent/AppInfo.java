/*
 * Exposes the app key and app secret that the host supplies.
 */
package com.bytedance.urgent;

interface AppInfo {
    String getAppKey();
    String getAppSecret();
}
