// Stand-in for the anywhere-door SDK's app type (com.ss.android.anywheredoor_api.constant.AppType).
package com.ss.android.anywheredoor_api.constant;

public enum AppType {
    CN
}
