/*
 * Checks that Factory.create returns its NoOpController for these arguments, that configure hands
 * back that same object in either mode, and that the object is still usable after release.
 */
package com.ads.factory;

import org.junit.Test;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The ads factory answers a controller that does nothing. */
public class AdsFactoryTest {

    @Test
    public void createAndConfigureAnswerTheNoOpControllerAndReleaseDoesNothing() {
        Controller controller = Factory.create(null, true, true);
        assertTrue(controller instanceof Factory.NoOpController);
        ScopedController scoped = controller.configure(false);
        // configure returns the controller itself, so the scoped controller and the controller are
        // one object.
        assertSame(controller, scoped);
        scoped.release();
        assertSame(scoped, scoped.configure(true));
    }
}
