/*
 * Builds a GradientDrawable background from a numeric shape code, an optional fill color and a
 * corner radius in pixels. Codes pick which corners get the radius, or switch to an oval or ring
 * shape.
 */
package com.alvabex.android.privacy;

import android.graphics.drawable.GradientDrawable;

/**
 * A single static factory; it holds no state, so every call returns a new drawable.
 */
public class ShapeDrawableFactory {
    /**
     * @param shape  样式
     * @param color  颜色
     * @param radius 圆角
     */

    public static GradientDrawable createBackground(int shape, int color, int radius) {

        // A fresh drawable per call, so callers can change one result without affecting others.
        GradientDrawable backgroundDrawable = new GradientDrawable();

        // A color of 0 skips setColor, so the drawable keeps its default fill instead of being
        // given one.
        if (color != 0) {
            backgroundDrawable.setColor(color);
        }

        // Shape codes: 0 all corners, 1 left, 2 right, 3 top, 4 bottom, 11 top-left, 8 top-right,
        // 12 bottom-left, 9 bottom-right, 7 top-left plus bottom-right, 10 top-right plus
        // bottom-left, 5 oval, 6 ring. Any other code leaves the drawable's default shape with no
        // radius.
        switch (shape) {
            case 0:
                backgroundDrawable.setCornerRadius(radius);
                backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
                break;
            case 1:
                // setCornerRadii takes four x,y pairs in the order top-left, top-right,
                // bottom-right, bottom-left. Here pairs 1 and 4 are set, so with radius 8 only the
                // two left corners are rounded by 8 px.
                float radiusArrayRoundLeft[] = new float[]{radius, radius, 0, 0, 0, 0, radius, radius};
                backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
                backgroundDrawable.setCornerRadii(radiusArrayRoundLeft);
                break;
            case 2:
                float radiusArrayRoundRight[] = new float[]{0, 0, radius, radius, radius, radius, 0, 0};
                backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
                backgroundDrawable.setCornerRadii(radiusArrayRoundRight);
                break;
            case 3:
                float radiusArrayRoundTop[] = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
                backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
                backgroundDrawable.setCornerRadii(radiusArrayRoundTop);
                break;
            case 4:
                float radiusArrayRoundBottom[] = new float[]{0, 0, 0, 0, radius, radius, radius, radius};
                backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
                backgroundDrawable.setCornerRadii(radiusArrayRoundBottom);
                break;
            case 11:
                float radiusArrayRoundLeftTop[] = new float[]{radius, radius, 0, 0, 0, 0, 0, 0};
                backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
                backgroundDrawable.setCornerRadii(radiusArrayRoundLeftTop);
                break;
            case 8:
                float radiusArrayRoundRightTop[] = new float[]{0, 0, radius, radius, 0, 0, 0, 0};
                backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
                backgroundDrawable.setCornerRadii(radiusArrayRoundRightTop);
                break;
            case 12:
                float radiusArrayRoundLeftBottom[] = new float[]{0, 0, 0, 0, 0, 0, radius, radius};
                backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
                backgroundDrawable.setCornerRadii(radiusArrayRoundLeftBottom);
                break;
            case 9:
                float radiusArrayRoundRightBottom[] = new float[]{0, 0, 0, 0, radius, radius, 0, 0};
                backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
                backgroundDrawable.setCornerRadii(radiusArrayRoundRightBottom);
                break;
            case 5:
                // Oval and ring shapes ignore the radius argument entirely.
                backgroundDrawable.setShape(GradientDrawable.OVAL);
                break;
            case 6:
                backgroundDrawable.setShape(GradientDrawable.RING);
                break;
            case 7:
                float radiusArrayRoundLeftTopRightBottom[] = new float[]{radius, radius, 0, 0, radius, radius, 0, 0};
                backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
                backgroundDrawable.setCornerRadii(radiusArrayRoundLeftTopRightBottom);
                break;
            case 10:
                float radiusArrayRoundRightTopLeftBottom[] = new float[]{0, 0, radius, radius, 0, 0, radius, radius};
                backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
                backgroundDrawable.setCornerRadii(radiusArrayRoundRightTopLeftBottom);
                break;
            default:
                break;
        }
        return backgroundDrawable;
    }
}
