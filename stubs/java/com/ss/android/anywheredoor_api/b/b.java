// Stand-in for the anywhere-door SDK's router contract (com.ss.android.anywheredoor_api.b.b); the host provides none.
package com.ss.android.anywheredoor_api.b;

public interface b {
}
