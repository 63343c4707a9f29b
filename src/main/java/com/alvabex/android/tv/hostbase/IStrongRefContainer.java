/*
 * Puts objects into and removes them from a strong-reference container; put returns a value of the
 * argument's type.
 */
package com.alvabex.android.tv.hostbase;

public interface IStrongRefContainer {
    <T> T putToStrongRefContainer(T object);

    <T> void removeFromStrongRefContainer(T object);
}
