/*
 * Activity contract reporting whether mob click is enabled and whether the activity is active.
 */
package com.alvabex.android.tv.hostbase;

public interface IAbsActivity {

    boolean enableMobClick();
    boolean isActive();
}
