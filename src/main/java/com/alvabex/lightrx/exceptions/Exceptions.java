/*
 * Sorts throwables caught during delivery into fatal ones, which are rethrown unchanged, and all
 * others, which are left to the caller.
 */
package com.alvabex.lightrx.exceptions;

/**
 * Helpers for errors met while delivering values.
 */
public final class Exceptions {

    private Exceptions() {
    }

    /**
     * Rethrows errors no stream should swallow (VM errors, thread death, linkage errors) and
     * returns for any other.
     */
    @SuppressWarnings("deprecation")
    public static void throwIfFatal(Throwable t) {
        // Each branch casts to the matched Error subtype, so the throw needs no throws clause;
        // anything else falls through.
        if (t instanceof VirtualMachineError) {
            throw (VirtualMachineError) t;
        } else if (t instanceof ThreadDeath) {
            throw (ThreadDeath) t;
        } else if (t instanceof LinkageError) {
            throw (LinkageError) t;
        }
    }
}
