// Stand-in for godzilla's crash-handler plug-in (com.bytedance.platform.godzilla.crash.a.a).
package com.bytedance.platform.godzilla.crash.a;

public final class a {
}
