// Stand-in for the business plug-in's settings (com.alvabex.tv.plugin.common.settings.PluginSettings, read by
// name through its static "instance" by DeviceInfo). Plain: a settings file with no items.
package com.alvabex.tv.plugin.common.settings;

import android.content.Context;

import com.alvabex.hostcommon.proxy.utils.HostApplicationUtils;
import com.alvabex.storage.sp.BaseSettings;

public class PluginSettings extends BaseSettings {
    private static final PluginSettings instance = new PluginSettings(HostApplicationUtils.getContext());

    private PluginSettings(Context context) {
        super(context, "plugin_settings", false);
    }

    @Override
    protected void addItems() {
    }

    @Override
    protected void initItems() {
    }
}
