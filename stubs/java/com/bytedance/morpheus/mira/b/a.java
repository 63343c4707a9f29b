// Stand-in for the plug-in download SDK's config entry (com.bytedance.morpheus.mira.b.a, obfuscated): one
// plug-in offered by the config server. a package, b version code, c url, d md5, e backup urls,
// m release type.
package com.bytedance.morpheus.mira.b;

import java.util.ArrayList;
import java.util.List;

public class a {
    public String a;
    public int b;
    public String c;
    public String d;
    public List<String> e = new ArrayList<>();
    public String m;
}
