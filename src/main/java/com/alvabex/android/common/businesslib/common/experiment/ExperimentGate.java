/*
 * Gate whose isEnabled is a constant false; nothing here reads any configuration.
 */
package com.alvabex.android.common.businesslib.common.experiment;

/**
 * Whether the plug-in signature/ABI skip experiment is running. No experiment runs in this build.
 */
public class ExperimentGate {

    public static boolean isEnabled() {
        return false;
    }
}
