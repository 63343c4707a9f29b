// Stand-in for the cloud-command SDK's command handler type (com.monitor.cloudmessage.d.a.g).
package com.monitor.cloudmessage.d.a;

public class g {
}
