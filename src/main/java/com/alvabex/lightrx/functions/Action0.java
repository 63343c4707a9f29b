/*
 * A callback with no input and no output, invoked only for its effect.
 */
package com.alvabex.lightrx.functions;

/**
 * An action with no argument and no result.
 */
public interface Action0 {
    void call();
}
