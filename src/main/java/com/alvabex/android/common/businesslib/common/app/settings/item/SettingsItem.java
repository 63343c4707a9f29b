package com.alvabex.android.common.businesslib.common.app.settings.item;

/** A settings item; named only in the launch preload list. */
public class SettingsItem {
}
