/*
 * Both getters return compile-time constants, so every call yields the same value and never null.
 */
package com.alvabex.android.common.uilibrary.build;

/**
 * Git facts recorded at build time. This build records none, so both read as empty.
 */
public class GitInfo {
    private static final String BRANCH_NAME = "";
    private static final String NAME = "";

    public static String getBranchName() {
        return BRANCH_NAME;
    }

    public static String getName() {
        return NAME;
    }
}
