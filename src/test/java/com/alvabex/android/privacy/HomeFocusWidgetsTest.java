/*
 * Checks the focus behaviour of the consent dialog's TV widgets and their helpers. These cover
 * text hosts that zoom, turn bold and draw a border on focus, focus backgrounds and shape radii,
 * and a two-state background drawable. They also cover swipe-direction and gesture routing, a
 * relative layout's key, focus and touch interceptors, and top-left bitmap cropping. setUp starts
 * as a new user and builds MainActivity so that the consent dialog is the latest dialog. Timing
 * goes through HomeTestSupport.idle, so every scale check comes after enough virtual time for its
 * animation.
 */
package com.alvabex.android.privacy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.alvabex.android.tv.module.home.view.MainActivity;
import com.bytedance.common.utility.UIUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.alvabex.android.privacy.HomeTestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The TV focus widgets of the consent dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class HomeFocusWidgetsTest {
    private NewUserPrivacyDialog dialog;

    @Before
    public void setUp() {
        // Must run before the activity is built, because the latches it resets are static and
        // persist between tests in one sandbox.
        HomeTestSupport.newUserStart();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The consent dialog is expected to be the most recent dialog MainActivity showed.
        dialog = (NewUserPrivacyDialog) ShadowDialog.getLatestDialog();
        // Advances the main looper's clock by 500 ms, so delayed work posted while the dialog
        // showed has run before any test asserts.
        idle(500);
    }

    /** Counts the paths the focus border paints. */
    private static int borderPaths(TvAutoScaleTextViewHost view) {
        // A one-element array, so the anonymous Canvas can raise a count that the method then
        // returns.
        final int[] paths = {0};
        // Calls onDraw directly on a canvas over a 400x100 bitmap; the two overridden calls only
        // count and draw nothing.
        view.onDraw(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                paths[0]++;
            }

            // Round rectangles count as well, so the border is seen whichever of the two calls
            // paints it.
            @Override
            public void drawRoundRect(float l, float t, float r, float b, float rx, float ry, Paint paint) {
                paths[0]++;
            }
        });
        return paths[0];
    }

    @Test
    public void textViewHostZoomsGoesBoldAndDrawsItsBorderOnFocus() {
        TvAutoScaleTextViewHost link = dialog.userAgreementLink;
        TvAutoScaleTextViewHost refuse = dialog.disagreeButton;
        // While unfocused, the link paints no border at all.
        assertEquals(0, borderPaths(link));

        link.requestFocus();
        idle(300);
        // After 300 ms of virtual time the focus zoom has reached its end value of 1.05.
        assertEquals(1.05f, link.getScaleX(), 0.001f);
        assertTrue(borderPaths(link) > 0);
        // Moving focus to Agree takes it from the link, which returns to 1.0 within 200 ms.
        dialog.agreeButton.requestFocus();
        idle(200);
        assertEquals(1.0f, link.getScaleX(), 0.001f);

        refuse.requestFocus();
        idle(300);
        assertEquals(Typeface.BOLD, refuse.getTypeface().getStyle());
        assertEquals("buttons keep their size (ignoreAni)", 1.0f, refuse.getScaleX(), 0.001f);
        dialog.agreeButton.requestFocus();
        // No idle runs before this check: the typeface is back to NORMAL as soon as focus leaves,
        // while the scale changes above need looper time.
        assertEquals(Typeface.NORMAL, refuse.getTypeface().getStyle());
    }

    @Test
    public void textViewHostScalesOnEnterWhenAsked() {
        TvAutoScaleTextViewHost link = dialog.privacyPolicyLink;
        link.requestFocus();
        idle(300);
        // Press scaling is turned on only after the focus zoom has settled at 1.05.
        link.setShowPressScaleAni(true);

        // Key down shrinks the link to 1.0 within 150 ms; the matching key up below restores the
        // focused 1.05.
        link.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle(150);
        assertEquals(1.0f, link.getScaleX(), 0.001f);
        link.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle(150);
        assertEquals(1.05f, link.getScaleX(), 0.001f);
    }

    @Test
    public void focusBackgroundsComeFromFocusHelper() {
        Context context = RuntimeEnvironment.getApplication();
        // Both casts require the buttons' backgrounds to be BackgroundDrawable instances.
        BackgroundDrawable agree = (BackgroundDrawable) dialog.agreeButton.getBackground();
        BackgroundDrawable refuse = (BackgroundDrawable) dialog.disagreeButton.getBackground();

        // Agree carries style 2, the same value that its host's bgStyle field holds below.
        assertTrue(agree.isStyleSet() && agree.getStyle() == 2);
        // Gap widths are compared in pixels through dip2Px: 4 dp for Agree and 2 dp for Disagree,
        // within 0.01.
        assertEquals(UIUtils.dip2Px(context, 4f), agree.getGapWidth(), 0.01f);
        assertEquals(UIUtils.dip2Px(context, 2f), refuse.getGapWidth(), 0.01f);
        // The dialog starts with Agree focused, so its current layer uses the focus fill color,
        // while the unfocused Disagree shows the default menu color.
        assertEquals(context.getColor(R.color.bg_focus_fill_color),
                ((GradientDrawable) agree.getCurrent()).getColor().getDefaultColor());
        assertEquals(context.getColor(R.color.menu_bg_default_color),
                ((GradientDrawable) refuse.getCurrent()).getColor().getDefaultColor());
        assertEquals(2, dialog.agreeButton.bgStyle);

        BackgroundHostUtils.setMwBackground(dialog.agreeButton, null);
        assertEquals("no drawable resets the host style", 0, dialog.agreeButton.bgStyle);
    }

    @Test
    public void shapeFactoryRoundsTheCornersOfEachShape() {
        // GradientDrawable lists radii as x/y pairs for top-left, top-right, bottom-right and
        // bottom-left, so shape 1 rounds only the two left corners, by 8.
        assertArrayEquals(new float[]{8, 8, 0, 0, 0, 0, 8, 8},
                ShapeDrawableFactory.createBackground(1, 0xff000000, 8).getCornerRadii(), 0f);
        // Shape 9 rounds only the bottom-right corner.
        assertArrayEquals(new float[]{0, 0, 0, 0, 8, 8, 0, 0},
                ShapeDrawableFactory.createBackground(9, 0xff000000, 8).getCornerRadii(), 0f);
        // Shape 5 gives an oval; shape 0 gives the single radius 8 for all corners.
        assertEquals(GradientDrawable.OVAL, ShapeDrawableFactory.createBackground(5, 0, 8).getShape());
        assertEquals(8f, ShapeDrawableFactory.createBackground(0, 0, 8).getCornerRadius(), 0f);
    }

    @Test
    public void focusedStateComesFirstInBackgroundDrawable() {
        GradientDrawable focus = new GradientDrawable();
        GradientDrawable normal = new GradientDrawable();
        // The focus and default drawables are passed in that order; setState then selects the
        // focus drawable for a focused state and the default one for any other state.
        BackgroundDrawable drawable = new BackgroundDrawable().addFocusAndDefault(focus, normal);

        drawable.setState(new int[]{android.R.attr.state_focused});
        assertSame(focus, drawable.getCurrent());
        // An empty state array has no focused flag, so the default drawable becomes current.
        drawable.setState(new int[0]);
        assertSame(normal, drawable.getCurrent());
    }

    @Test
    public void gestureUtilsPicksTheSwipeDirectionAndRoutesTheGestures() {
        // The larger magnitude picks the axis: a dominant first argument gives 0 when positive and
        // 1 when negative, and a dominant second argument gives 2 when negative and 3 when
        // positive.
        assertEquals(0, GestureUtilsKt.getSwipeDirection(5, 1));
        assertEquals(1, GestureUtilsKt.getSwipeDirection(-5, 1));
        assertEquals(2, GestureUtilsKt.getSwipeDirection(1, -5));
        assertEquals(3, GestureUtilsKt.getSwipeDirection(1, 5));
        assertEquals("a tie is horizontal", 0, GestureUtilsKt.getSwipeDirection(3, 3));

        RecordingTouchHandler handler = new RecordingTouchHandler();
        GestureDetector detector = GestureUtilsKt.createGestureDetector(handler);
        // A down at (100,100), then 20 ms later a move to (100,300), which is 200 px down the
        // screen.
        detector.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        detector.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 300, 0));
        assertTrue(handler.downs == 1);
        // The finger's y grew by 200, yet mode 2 is expected, the value getSwipeDirection returns
        // above for a dominant negative second argument.
        assertEquals("finger moved down", 2, handler.lastMode);
    }

    @Test
    public void relativeLayoutInterceptorsWork() {
        TvKeyEventRelativeLayout layout = new TvKeyEventRelativeLayout(RuntimeEnvironment.getApplication());
        View child = new View(RuntimeEnvironment.getApplication());
        child.setFocusable(true);
        layout.addView(child);

        // With this listener, BACK makes dispatchKeyEvent return true, and DPAD_UP is expected to
        // return false.
        layout.setOnDispatchKeyEvent(event -> event.getKeyCode() == KeyEvent.KEYCODE_BACK);
        assertTrue(layout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(layout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP)));

        // An interceptor that returns true makes requestFocus report success without handing focus
        // to the focusable child.
        layout.setInterceptRequestFocusListener(() -> true);
        assertTrue(layout.requestFocus(View.FOCUS_DOWN, null));
        assertFalse("intercepted: nothing took focus", child.isFocused());

        RecordingTouchHandler handler = new RecordingTouchHandler();
        // consumeUp makes onTouchUp return true, and the layout must pass that back from
        // dispatchTouchEvent.
        handler.consumeUp = true;
        layout.setCommonGestureListener(handler);
        assertTrue(layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0)));
        assertEquals(1, handler.ups);
    }

    @Test
    public void bitmapCropKeepsTheTopLeftScaledToTheTarget() {
        // A 16:9 source cropped to 400x300, and the 9:16 source below, both come out exactly at
        // the target size.
        Bitmap wide = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
        Bitmap cropped = BitmapCropUtilsKt.topLeftCropBitmap(wide, 400, 300);
        assertEquals(400, cropped.getWidth());
        assertEquals(300, cropped.getHeight());
        Bitmap tall = BitmapCropUtilsKt.topLeftCropBitmap(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888), 400, 300);
        assertEquals(400, tall.getWidth());
        assertEquals(300, tall.getHeight());
        // When the target size equals the source size, the same Bitmap instance comes back rather
        // than a copy.
        assertSame(wide, BitmapCropUtilsKt.topLeftCropBitmap(wide, 1920, 1080));
    }

    /**
     * Records the gesture callbacks it receives; every callback except onTouchUp reports the event
     * as handled, and onTouchUp returns consumeUp.
     */
    private static class RecordingTouchHandler implements TouchHandler {
        int downs;
        int ups;
        /**
         * Stays -1 until onTouchEvent is called, so a gesture that was never routed can be told
         * apart from mode 0.
         */
        int lastMode = -1;
        boolean consumeUp;

        @Override
        public boolean onTouchEvent(MotionEvent event, int mode) {
            lastMode = mode;
            return true;
        }

        @Override
        public boolean onTouchDown(MotionEvent event) {
            downs++;
            return true;
        }

        @Override
        public boolean onTouchUp(MotionEvent event) {
            ups++;
            return consumeUp;
        }

        @Override
        public boolean isPressed() {
            return false;
        }
    }
}
