/*
 * Starts the home activity as a new user on a 1920x1080 TV configuration, which shows the consent
 * dialog built on the animated dialog base. The tests then check its scale-in animation and that a
 * dialog for a finishing activity stays hidden.
 */
package com.alvabex.android.tv.update;

import android.view.View;

import com.alvabex.android.privacy.HomeTestSupport;
import com.alvabex.android.privacy.NewUserPrivacyDialog;
import com.alvabex.android.tv.module.home.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.alvabex.android.privacy.HomeTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The animated dialog base under the consent dialog: the pop-in plays, and a finishing activity
 * gets no new dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class HomeAnimationDialogTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        HomeTestSupport.newUserStart();
        // setup() drives the activity through resume, so the consent dialog is already showing
        // when each test begins.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void theEnterAnimationPlaysWhenAnimationsAreOn() {
        AbsAnimationDialog dialog = (AbsAnimationDialog) ShadowDialog.getLatestDialog();
        View root = dialog.getAnimatedView();
        // Dismissing and showing again restarts the enter animation from a known point.
        dialog.dismissDialog();

        dialog.show();
        assertEquals("the pop-in starts from nothing", 0f, root.getScaleX(), 0.001f);
        // 500 ms of idling lets the animation reach full scale.
        idle(500);
        assertEquals(1f, root.getScaleX(), 0.001f);
    }

    @Test
    public void aFinishingActivityGetsNoDialog() {
        activity.finish();
        NewUserPrivacyDialog late = new NewUserPrivacyDialog(activity);

        // After finish() the dialog sees its activity as not alive, so show() returns without
        // displaying anything.
        assertFalse(late.isActivityAlive());
        late.show();
        assertFalse(late.isShowing());
    }
}
