/*
 * A text view that scales itself up when it gains focus or is activated, and back down when it
 * loses focus or is deactivated; it can also bold its text and paint a focus border behind it.
 * Layout attributes feed setScaleParams, which stores the target scales and interpolators and
 * builds a FocusBorderPainter when FeatureSwitch is on. The VipBackgroundHost setters then push
 * style, radius, gap width and flags into that painter. onSizeChanged gives the painter its
 * bounds, and onDraw paints it under the text while focused. zoomIn and zoomOut share two lazily
 * built animators that cancel each other, and below SDK 18 invalidate widens its dirty area to
 * cover the scaled size.
 */
package com.alvabex.android.privacy;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

import com.bytedance.common.utility.UIUtils;
import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.tv.R;

public class TvAutoScaleTextViewHost extends AppCompatTextView implements VipBackgroundHost {
    /**
     * Both interpolators stay null unless useDefaultInterpolator was true in setScaleParams; while
     * null, the animators use the platform's default interpolator.
     */
    private TimeInterpolator zoomInInterpolator;
    private TimeInterpolator zoomOutInterpolator;
    /**
     * These are the end values of the zoom-in animator; zoom-out ends at the zoomOut pair. From
     * attributes the defaults are 1.05 and 1.0.
     */
    private float zoomInScaleX;
    private float zoomInScaleY;
    private float zoomOutScaleX;
    private float zoomOutScaleY;
    /**
     * When true, focus changes do not animate. setScaleParams forces it true below SDK 18.
     */
    private boolean ignoreAni;
    private boolean useDefaultInterpolator;
    private boolean showPressScaleAni;
    private boolean focusBold = false;
    private boolean activateBold = false;
    private boolean activateAni = false;
    /**
     * Each animator is built once, and its target scales are captured then. A later setScaleParams
     * call therefore does not change an animator that already exists.
     */
    private ObjectAnimator zoomInAnimator;
    private ObjectAnimator zoomOutAnimator;
    private FocusBorderPainter borderPainter;
    /**
     * Field initializers run before the constructor body, so setScaleParams sees 6 dp and 4 dp
     * converted to pixels through the application context.
     */
    protected float bgRadius = UIUtils.dip2Px(BaseApplication.getInst(), 6);
    /**
     * While bgStyle is 0, onDraw never paints the border.
     */
    protected int bgStyle = 0;
    private float bgGapWidth = UIUtils.dip2Px(BaseApplication.getInst(), 4);

    protected int viewWidth;
    protected int viewHeight;
    private boolean isNeedGrey = false;
    private boolean isVip = false;
    private boolean needIgnoreState = false;

    public TvAutoScaleTextViewHost(Context context) {
        this(context, null);
    }

    public TvAutoScaleTextViewHost(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TvAutoScaleTextViewHost(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // The numeric indices are positions within R.styleable.TvAutoScaleTextViewHost: 0
        // ignoreAni, 1 default interpolator, 2 and 3 zoom-in, 4 and 5 zoom-out. They must match
        // the attribute order declared there.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TvAutoScaleTextViewHost);

        float zoomOutX = typedArray.getFloat(4, 1.0F);
        float zoomOutY = typedArray.getFloat(5, 1.0F);
        float zoomInX = typedArray.getFloat(2, 1.05F);
        float zoomInY = typedArray.getFloat(3, 1.05F);
        boolean ignoreAni = typedArray.getBoolean(0, false);
        boolean useDefaultInterpolator = typedArray.getBoolean(1, true);
        // Every value is read before recycle, since a recycled TypedArray must not be read.
        typedArray.recycle();

        setScaleParams(zoomOutX, zoomOutY, zoomInX, zoomInY, ignoreAni, useDefaultInterpolator);
    }

    /**
     * This method is public and can be called again. Interpolators are only replaced when
     * defaultInterpolator is true; otherwise the earlier ones are kept, which means null on the
     * first call.
     */
    public void setScaleParams(float zoomOutX, float zoomOutY, float zoomInX, float zoomInY, boolean ignoreAni, boolean defaultInterpolator) {
        zoomOutScaleX = zoomOutX;
        zoomOutScaleY = zoomOutY;
        zoomInScaleX = zoomInX;
        zoomInScaleY = zoomInY;
        this.ignoreAni = ignoreAni;
        useDefaultInterpolator = defaultInterpolator;
        if (useDefaultInterpolator) {
            zoomInInterpolator = new DecelerateInterpolator(1.5f);
            zoomOutInterpolator = new DecelerateInterpolator(1.5f);
        }

        if (Build.VERSION.SDK_INT < 18) {
            this.ignoreAni = true;
        }

        // Being focusable in touch mode lets the view take focus, which in turn drives
        // onFocusChanged.
        setClickable(true);
        setFocusableInTouchMode(true);

        // Each call builds a new painter from the current style, gap width and radius. Its bounds
        // are set only in onSizeChanged.
        if (FeatureSwitch.isEnabled()) {
            borderPainter = new FocusBorderPainter()
                    .setStyle(bgStyle)
                    .setStrokeWidth(bgGapWidth)
                    .setCornerRadius(bgRadius)
            ;
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (!ignoreAni) {
            if (gainFocus) {
                // Agree durations apply here: 300 ms to zoom in, 200 ms to zoom out.
                zoomIn(PrivacyChoice.Agree.INSTANCE);
            } else {
                zoomOut(PrivacyChoice.Agree.INSTANCE);
            }
        }
        // defaultFromStyle returns the default family, so this swap replaces any custom typeface
        // set earlier.
        if (focusBold) {
            if (gainFocus) {
                setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
        // On old SDKs the overridden invalidate repaints the enlarged area that the scale change
        // covers.
        if (isOldSdk()) {
            invalidate();
        }
    }

    @Override
    public void setActivated(boolean activate) {
        super.setActivated(activate);
        // Activation zoom does not check ignoreAni, so it still runs below SDK 18.
        if (activateAni) {
            if (activate) {
                zoomIn(PrivacyChoice.Agree.INSTANCE);
            } else {
                zoomOut(PrivacyChoice.Agree.INSTANCE);
            }
        }
        if (activateBold) {
            // Fake bold changes only the paint, so the typeface chosen by focusBold is left as it
            // is.
            getPaint().setFakeBoldText(activate);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Press feedback: on Enter or D-pad center, key down shrinks to the zoom-out scale in 150
        // ms, and key up grows back to the zoom-in scale.
        if (showPressScaleAni && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
            zoomOut(PrivacyChoice.Disagree.INSTANCE);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (showPressScaleAni && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
            zoomIn(PrivacyChoice.Disagree.INSTANCE);
        }
        return super.onKeyUp(keyCode, event);
    }

    private ObjectAnimator getZoomInAnimator() {
        if (zoomInAnimator == null) {
            // Only end values are given, so each start animates from whatever scale the view
            // currently has.
            zoomInAnimator = ObjectAnimator.ofPropertyValuesHolder(TvAutoScaleTextViewHost.this,
                    PropertyValuesHolder.ofFloat("scaleY", zoomInScaleY),
                    PropertyValuesHolder.ofFloat("scaleX", zoomInScaleX));

            if (zoomInInterpolator != null) {
                zoomInAnimator.setInterpolator(zoomInInterpolator);
            }
        }
        return zoomInAnimator;
    }

    private ObjectAnimator getZoomOutAnimator() {
        if (zoomOutAnimator == null) {
            zoomOutAnimator = ObjectAnimator.ofPropertyValuesHolder(TvAutoScaleTextViewHost.this
                    , PropertyValuesHolder.ofFloat("scaleY", zoomOutScaleY)
                    , PropertyValuesHolder.ofFloat("scaleX", zoomOutScaleX));

            if (zoomOutInterpolator != null) {
                zoomOutAnimator.setInterpolator(zoomOutInterpolator);
            }
        }
        return zoomOutAnimator;
    }

    public void zoomIn(PrivacyChoice privacyChoice) {
        // If zoom-in is already running, it returns rather than restarting, so repeated focus
        // events do not reset the animation.
        if (zoomInAnimator != null && zoomInAnimator.isRunning()) {
            return;
        }
        // Cancelling a running zoom-out stops two animators from writing scale at once. For
        // example, if zoom-out has reached 1.02, zoom-in then runs from 1.02 up to 1.05.
        if (zoomOutAnimator != null && zoomOutAnimator.isRunning()) {
            zoomOutAnimator.cancel();
        }
        // When the view is already at the target, no animator is started at all.
        if (getScaleX() != zoomInScaleX || getScaleY() != zoomInScaleY) {
            ObjectAnimator animator = getZoomInAnimator();
            if (privacyChoice instanceof PrivacyChoice.Agree) {
                animator.setDuration(300);
            } else {
                animator.setDuration(150);
            }
            animator.start();
        }
    }

    public void zoomOut(PrivacyChoice privacyChoice) {
        // This mirrors zoomIn with its own running check, cross-cancel and target check. The
        // duration is 200 ms for Agree and 150 ms otherwise.
        if (zoomOutAnimator != null && zoomOutAnimator.isRunning()) {
            return;
        }
        if (zoomInAnimator != null && zoomInAnimator.isRunning()) {
            zoomInAnimator.cancel();
        }
        if (getScaleX() != zoomOutScaleX || getScaleY() != zoomOutScaleY) {
            ObjectAnimator animator = getZoomOutAnimator();
            if (privacyChoice instanceof PrivacyChoice.Agree) {
                animator.setDuration(200);
            } else {
                animator.setDuration(150);
            }
            animator.start();
        }
    }

    // 解决缩放问题
    private Rect getDrawBound() {
        // Computes the view's rectangle at the zoom-in scale, centred on the view, in the view's
        // own coordinates. For 200x100 at 1.05 the size is 210x105, and the offsets 5 and 2.5
        // truncate to give (-5,-2,205,103).
        float scaleWidth = getWidth() * zoomInScaleX;
        float scaleHeight = getHeight() * zoomInScaleY;
        float offsetX = (scaleWidth - getWidth()) / 2F;
        float offsetY = (scaleHeight - getHeight()) / 2F;
        Rect drawBound = new Rect(0, 0, (int) scaleWidth, (int) scaleHeight);
        drawBound.offset((int) -offsetX, (int) -offsetY);
        try {
            // The result is clipped to the content view after mapping that view into this view's
            // coordinates, and becomes empty if the two do not overlap. With no content ancestor,
            // or if an exception is thrown, the unclipped rectangle is returned.
            View parent = getAndroidContentView();
            if (parent instanceof ViewGroup) {
                Rect useBound = new Rect(0, 0, parent.getWidth(), parent.getHeight());
                ((ViewGroup) parent).offsetRectIntoDescendantCoords(this, useBound);
                if (!drawBound.intersect(useBound)) {
                    drawBound.setEmpty();
                }
            }
        } catch (Throwable e) {
            // this can crash
        }
        return drawBound;
    }

    private View getAndroidContentView() {
        // Walks up the parents until it finds a view whose id is android.R.id.content. It returns
        // null if the chain ends first.
        ViewParent parent = getParent();
        while (parent instanceof View) {
            View view = (View) parent;
            if (isAndroidContent(view)) {
                return view;
            }
            parent = parent.getParent();
        }
        return null;
    }

    private static boolean isAndroidContent(View view) {
        return android.R.id.content == view.getId();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a real size change updates the stored size and gives the painter the bounds
        // (0,0,w,h).
        if (w != oldw || h != oldh) {

            viewWidth = w;
            viewHeight = h;

            if (borderPainter != null) {
                borderPainter.setBounds(new RectF(0, 0, viewWidth, viewHeight));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The painter draws before super.onDraw, so the border sits beneath the text. hasFocus is
        // also true when a descendant holds focus.
        if (borderPainter != null && bgStyle != 0 && hasFocus()) {
            borderPainter.draw(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    public void invalidate() {
        if (isOldSdk()) {
            // The dirty area is the scaled rectangle joined with the view's own bounds. The root
            // is invalidated too, so that pixels drawn outside the view while scaled get
            // repainted.
            Rect invalidateRect = getDrawBound();
            invalidateRect.union(0, 0, getWidth(), getHeight());
            super.invalidate(invalidateRect);
            View root = getRootView();
            if (root != null && root != this) {
                root.invalidate();
            }
        } else {
            super.invalidate();
        }
    }

    private static boolean isOldSdk() {
        return Build.VERSION.SDK_INT < 18;
    }

    public void setIgnoreAni(boolean ignoreAni) {
        // This can clear the ignoreAni value that setScaleParams forces below SDK 18.
        this.ignoreAni = ignoreAni;
    }

    public void setUseDefaultInterpolator(boolean useDefaultInterpolator) {
        // Interpolators are chosen only inside setScaleParams, which overwrites this flag with its
        // own argument.
        this.useDefaultInterpolator = useDefaultInterpolator;
    }

    /**
     * 是否显示按压效果
     */
    public void setShowPressScaleAni(boolean show) {
        this.showPressScaleAni = show;
    }

    /**
     * 获得焦点后是否显示加粗
     */
    public void setFocusBold(boolean focusBold) {
        this.focusBold = focusBold;
    }

    /**
     * 激活时是否显示放大效果
     */
    public void setActivateAni(boolean activateAni) {
        this.activateAni = activateAni;
    }

    /**
     * 激活时是否显示加粗
     */
    public void setActivateBold(boolean activateBold) {
        this.activateBold = activateBold;
    }

    public void setIsNeedGrey(boolean needGrey) {
        this.isNeedGrey = needGrey;
        if (borderPainter != null) {
            // Hiding the painter suppresses the border; apply commits the change to the painter.
            borderPainter.setHidden(needGrey).apply();
        }
    }

    @Override
    public void setMwBgStyle(int bgStyle) {
        // The field is kept as well as pushed to the painter, so a painter built later by
        // setScaleParams starts with this style.
        this.bgStyle = bgStyle;

        if (borderPainter != null) {
            borderPainter.setStyle(this.bgStyle).apply();
        }
    }

    @Override
    public void setMwBgRadius(float radius) {
        // As with style, the radius seeds any later painter; apply commits it to the current one.
        this.bgRadius = radius;

        if (borderPainter != null) {
            borderPainter.setCornerRadius(bgRadius).apply();
        }
    }

    @Override
    public void setMwBgGapWidth(float gapWidth) {
        this.bgGapWidth = gapWidth;

        if (borderPainter != null) {
            borderPainter.setStrokeWidth(bgGapWidth).apply();
        }
    }

    @Override
    public void setIsVip(boolean isVip) {
        this.isVip = isVip;
        if (borderPainter != null) {
            // The vip flag is handed to the painter's setSimple.
            borderPainter.setSimple(isVip);
        }
    }

    @Override
    public void setNeedIgnoreState(boolean needIgnoreState) {
        this.needIgnoreState = needIgnoreState;
    }
}
