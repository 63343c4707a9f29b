// Stand-in for the plug-in framework's receiver record (com.bytedance.mira.pm.ReceiverInfo): a receiver
// declared in a plug-in's manifest.
package com.bytedance.mira.pm;

import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

public class ReceiverInfo {
    public String name;
    public List<IntentFilter> intentFilters = new ArrayList<>();
}
