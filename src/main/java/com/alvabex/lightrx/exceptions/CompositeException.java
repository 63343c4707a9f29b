/*
 * Bundles several throwables into one runtime exception so they can be thrown together.
 */
package com.alvabex.lightrx.exceptions;

/**
 * Carries several errors at once: the first is the cause, the others are suppressed.
 */
public final class CompositeException extends RuntimeException {

    public CompositeException(Throwable... errors) {
        // The message counts every argument, nulls included; with no arguments the cause is null.
        super(errors.length + " exceptions occurred.", errors.length > 0 ? errors[0] : null);
        for (int i = 1; i < errors.length; i++) {
            if (errors[i] != null) {
                addSuppressed(errors[i]);
            }
        }
    }
}
