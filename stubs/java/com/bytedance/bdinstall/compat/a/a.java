// Stand-in for the install SDK's app-trait callback (com.bytedance.bdinstall.compat.a.a).
package com.bytedance.bdinstall.compat.a;

import android.content.Context;

public interface a {
    String a(Context context);
}
