/*
 * Base for fullscreen dialogs that animate one subclass-supplied view in and out. onCreate sets
 * the layout, strips the window's background, padding and built-in animations, and makes it
 * fullscreen. show plays an enter animation (scale pop or vertical slide), and dismiss plays a
 * scale-out whose end calls dismissDialog. Each animation is built once and kept in a
 * SoftReference, so it is rebuilt only after the collector clears it. Both show and dismissDialog
 * check first that the owning activity is still alive.
 */
package com.alvabex.android.tv.update;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;

import com.alvabex.android.tv.R;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.List;

/**
 * Base class for fullscreen animated dialogs.
 */
public abstract class AbsAnimationDialog extends Dialog implements LifecycleObserver, WeakHandler.IHandler {
    /**
     * Weak-reference handler that sends messages to handleMsg; here handleMsg does nothing, so
     * subclasses decide what messages mean.
     */
    protected final WeakHandler handler = new WeakHandler(this);
    private final AnimType animType;
    /**
     * Cached enter animator; when the SoftReference is cleared, playEnterAnimation builds it
     * again.
     */
    private SoftReference<AnimatorSet> animatorRef;
    /**
     * Cached exit animation, which holds the listener that closes the dialog when it ends.
     */
    private SoftReference<Animation> animationRef;
    /**
     * When false, show skips the enter animation and dismiss closes the dialog at once.
     */
    public boolean animationEnabled = true;
    /**
     * Only the public constructor sets this; while it is null, isActivityAlive reports true.
     */
    protected Activity activity;

    protected enum AnimType {
        SCALE, SLIDE_VERTICAL
    }

    /**
     * Uses the FullScreenAnimationDialog style; activity stays null on this path.
     */
    protected AbsAnimationDialog(Activity activity, AnimType type) {
        super(activity, R.style.FullScreenAnimationDialog);
        this.animType = type;
    }

    public AbsAnimationDialog(Activity activity) {
        this(activity, AnimType.SCALE);
        this.activity = activity;
    }

    protected abstract int getLayoutRes();

    protected abstract View getAnimatedView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the window is changed below, because the decor view and
        // content are in place only after setContentView.
        setContentView(getLayoutRes());

        Window window = getWindow();
        if (window != null && window.getDecorView() != null) {
            window.getDecorView().setBackground(null);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            // Zero clears the window's own enter and exit animations, so only the view animations
            // below are seen.
            window.setWindowAnimations(0);
        }
        setFullScreen();
    }

    protected void setFullScreen() {
        if (getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Stops any running enter animator and any unfinished exit animation, so the two never drive
     * the same view at the same time.
     */
    private void cancelRunningAnimations() {
        final AnimatorSet animatorSet = dereference(animatorRef);
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        final Animation animation = dereference(animationRef);
        if (animation != null && !animation.hasEnded()) {
            animation.cancel();
        }
    }

    /**
     * Returns false without animating when animations are off or there is no view. SCALE grows the
     * view from 0 to 1.1 in 200 ms, then settles from 1.1 to 1 in another 200 ms, 400 ms in all.
     * SLIDE_VERTICAL moves it from 343 dp above its place down to 0 over 400 ms.
     */
    private boolean playEnterAnimation() {
        if (!animationEnabled) {
            return false;
        }
        final View animatedView = getAnimatedView();
        if (animatedView == null) {
            return false;
        }
        AnimatorSet animatorSet = dereference(animatorRef);
        if (animatorSet == null) {
            switch (animType) {
                case SCALE: {
                    animatorSet = new AnimatorSet();
                    final PropertyValuesHolder pvScaleX1 = PropertyValuesHolder.ofFloat("scaleX",
                            0, 1.1f);
                    final PropertyValuesHolder pvScaleY1 = PropertyValuesHolder.ofFloat("scaleY",
                            0, 1.1f);
                    final Interpolator interpolator1 = PathInterpolatorCompat.create(0.4f, 0.8f, 0.74f, 1f);
                    final ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder(animatedView, pvScaleX1, pvScaleY1);
                    animator1.setInterpolator(interpolator1);
                    animator1.setDuration(200L);

                    final PropertyValuesHolder pvScaleX2 = PropertyValuesHolder.ofFloat("scaleX",
                            1.1f, 1f);
                    final PropertyValuesHolder pvScaleY2 = PropertyValuesHolder.ofFloat("scaleY",
                            1.1f, 1f);
                    final Interpolator interpolator2 = PathInterpolatorCompat.create(0.48f, 0.04f, 0.52f, 0.96f);
                    final ObjectAnimator animator2 = ObjectAnimator.ofPropertyValuesHolder(animatedView, pvScaleX2, pvScaleY2);
                    animator2.setInterpolator(interpolator2);
                    animator2.setDuration(200L);
                    animatorSet.play(animator1).before(animator2);
                    break;
                }
                case SLIDE_VERTICAL: {
                    animatorSet = new AnimatorSet();
                    final Interpolator pathInterpolator = PathInterpolatorCompat.create(0.48f, 0.04f, 0.52f, 0.96f);
                    final ObjectAnimator animator = ObjectAnimator.ofFloat(animatedView, "translationY",
                            -UIUtils.dip2Px(getContext(), 343), 0f);
                    animator.setDuration(400L);
                    animator.setInterpolator(pathInterpolator);
                    animatorSet.playTogether(animator);
                    break;
                }
                default:
                    return false;
            }
            animatorRef = new SoftReference<>(animatorSet);
        }
        // Cancelling first matters when the cached set is still running from an earlier show:
        // starting it again restarts it from the first frame.
        cancelRunningAnimations();
        animatorSet.start();
        return true;
    }

    /**
     * Shrinks the view from full size to 0 about its centre over 200 ms; fillAfter keeps it at
     * zero size until onAnimationEnd calls dismissDialog.
     */
    private boolean playExitAnimation() {
        final View animatedView = getAnimatedView();
        if (animatedView == null) {
            return false;
        }
        Animation animation = dereference(animationRef);
        if (animation == null) {
            animation = new ScaleAnimation(1, 0, 1, 0,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(PathInterpolatorCompat.create(0.26f, 0, 0.6f, 0.2f));
            animation.setDuration(200L);
            animation.setAnimationListener(new EmptyAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation1) {
                    dismissDialog();
                }
            });
            animation.setFillAfter(true);
            animation.setFillEnabled(true);
            animationRef = new SoftReference<>(animation);
        }
        cancelRunningAnimations();
        animatedView.startAnimation(animation);
        return true;
    }

    /**
     * Does nothing when the activity is finishing or destroyed. A failure in super.show is
     * rethrown in debug builds and swallowed otherwise.
     */
    @Override
    public void show() {
        if (!isActivityAlive()) {
            return;
        }
        try {
            super.show();
        } catch (Throwable t) {
            if (Logger.debug()) {
                throw t;
            }
        }
        playEnterAnimation();
    }

    /**
     * Returns null for either a null reference or a cleared one, so callers check one value.
     */
    public static <T> T dereference(Reference<T> ref) {
        return ref != null ? ref.get() : null;
    }

    /**
     * Both checks are needed: a finishing activity is not yet destroyed, and showing or dismissing
     * a window on either can fail.
     */
    public boolean isActivityAlive() {
        return activity == null || (!activity.isFinishing() && !activity.isDestroyed());
    }

    /**
     * The ON_DESTROY annotation means that when this dialog is added as an observer, the owner's
     * destroy event calls dismiss, and so the exit path, automatically.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @Override
    public void dismiss() {
        if (!animationEnabled) {
            dismissDialog();
        } else {
            playExitAnimation();
        }
    }

    /**
     * Performs the real window dismissal. It is skipped when the activity is gone, calls the base
     * dismiss only while showing, and raises any failure only in debug builds.
     */
    public void dismissDialog() {
        if (!isActivityAlive()) {
            return;
        }
        try {
            if (isShowing()) {
                super.dismiss();
            }
        } catch (Throwable t) {
            if (Logger.debug()) {
                Logger.throwException(t);
            }
        }
    }

    /**
     * The type is inferred at the call site, so callers need no cast.
     */
    protected final <T extends View> T findView(int resId) {
        return findViewById(resId);
    }

    protected static void setClickListener(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void handleMsg(Message msg) {
    }

    /**
     * Adapter with empty callbacks, so a caller overrides only the one it needs, as
     * playExitAnimation does with onAnimationEnd.
     */
    public static class EmptyAnimationListener implements Animation.AnimationListener {


        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
