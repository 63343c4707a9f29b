/*
 * Hands out a controller whose configure returns itself and whose release does nothing, whatever
 * application or flags are passed to create.
 */
package com.ads.factory;

import android.app.Application;

public class Factory {

    public static int level = 1;

    private static final ScopedController fallback = null;

    private static final BaseListener noop = new BaseListener() {
    };

    /**
     * Each call builds a new instance, and the application and both flags are ignored.
     */
    public static Controller create(Application application, boolean eventWall, boolean trackingOption) {
        return new NoOpController();
    }

    static class NoOpController implements ScopedController {
        @Override
        public ScopedController configure(boolean eventWall) {
            return this;
        }

        @Override
        public void release() {

        }
    }

}
