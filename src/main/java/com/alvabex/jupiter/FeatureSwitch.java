/*
 * Holds one process-wide on/off flag, on by default; volatile so writes are seen across threads.
 */
package com.alvabex.jupiter;

public class FeatureSwitch {
    public static volatile boolean enabled = true;
}
