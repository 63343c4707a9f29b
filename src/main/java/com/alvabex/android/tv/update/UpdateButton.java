/*
 * Focusable, clickable text button for update dialogs. Its background is a state selector: a
 * focused bitmap background, or a faint translucent rounded rectangle otherwise. Its text turns
 * bold while the button has focus, so focus stays visible when moving with a D-pad. The host's
 * isMw flag chooses the bitmap and the corner radius.
 */
package com.alvabex.android.tv.update;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.alvabex.android.tv.R;
import com.bytedance.common.utility.UIUtils;

public class UpdateButton extends AppCompatTextView {


    /**
     * Every constructor ends here, so each instance is clickable and focusable and gets its
     * background whatever attributes it was inflated with.
     */
    public UpdateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setFocusable(true);
        setBackground(createBackground());
    }

    public UpdateButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpdateButton(Context context) {
        this(context, null);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            // Fake bold thickens the glyph strokes on the existing paint, so the text style stays
            // unchanged.
            getPaint().setFakeBoldText(true);
        } else {
            getPaint().setFakeBoldText(false);
        }
    }

    /**
     * Builds the selector. In the isMw branch the focused background is an unrounded bitmap and
     * the default rectangle has 2 dp corners. Otherwise both use 6 dp corners.
     */
    private StateListDrawable createBackground() {
        final StateListDrawable selector = new StateListDrawable();
        // The alpha byte 0x0F is 15 of 255, about 6 % opacity white.
        final int defaultColor = Color.parseColor("#0FFFFFFF");
        final Drawable pressedBackground;
        final GradientDrawable colorDrawable = new GradientDrawable();
        if (UpdateHelper.getDepend().isMw()) {
            pressedBackground = RoundedBitmapDrawableFactory.create(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.update_button_focused_bg_mw));
            colorDrawable.setCornerRadius(UIUtils.dip2Px(getContext(), 2));
        } else {
            RoundedBitmapDrawable btnDrawable = RoundedBitmapDrawableFactory.create(getResources()
                    , BitmapFactory.decodeResource(getResources(), R.drawable.update_button_focused_bg));
            btnDrawable.setCornerRadius(UIUtils.dip2Px(getContext(), 6));
            pressedBackground = btnDrawable;
            colorDrawable.setCornerRadius(UIUtils.dip2Px(getContext(), 6));
        }
        colorDrawable.setShape(GradientDrawable.RECTANGLE);
        colorDrawable.setColor(defaultColor);
        // A StateListDrawable uses the first matching entry. The empty state set matches every
        // state, so it must be added after the focused entry or focus would never show.
        selector.addState(new int[]{android.R.attr.state_focused}, pressedBackground);
        selector.addState(new int[]{}, colorDrawable);
        return selector;
    }
}
