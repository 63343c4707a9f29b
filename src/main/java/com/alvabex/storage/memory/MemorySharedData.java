/*
 * A non-instantiable holder with only a private constructor and no state.
 */
package com.alvabex.storage.memory;

/**
 * In-memory data shared inside the process. The code names only the class itself (LaunchPreloader
 * loads it early), so it has no members yet.
 */
public final class MemorySharedData {

    private MemorySharedData() {
    }
}
