/*
 * Component contract for starting activities for a result and reporting view validity and activity
 * state.
 */
package com.alvabex.android.tv.hostbase;

import android.content.Intent;

public interface IComponent {
    void startActivityForResult(Intent intent, int requestCode);

    boolean isViewValid();

    boolean isActive();
}
