// Stand-in for the cloud-command upload file provider (com.monitor.cloudmessage.h.a.a).
package com.monitor.cloudmessage.h.a;

import java.util.List;

public interface a {
    List<String> b();
}
