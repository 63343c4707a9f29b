// Stand-in for the maker's utility library UI helpers (com.bytedance.common.utility.UIUtils).
package com.bytedance.common.utility;

import android.content.Context;

public class UIUtils {
    public static float dip2Px(Context context, float dipValue) {
        return dipValue * context.getResources().getDisplayMetrics().density;
    }
}
