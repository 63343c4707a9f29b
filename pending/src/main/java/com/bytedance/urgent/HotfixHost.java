package com.bytedance.urgent;

public interface HotfixHost extends HotfixConfig,
        EventUploader ,AppInfo {
}
