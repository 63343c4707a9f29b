// Stand-in for the crash SDK's attachment provider (com.bytedance.crash.AttachUserData).
package com.bytedance.crash;

import java.util.Map;

public interface AttachUserData {
    Map<? extends String, ? extends String> getUserData(CrashType crashType);
}
