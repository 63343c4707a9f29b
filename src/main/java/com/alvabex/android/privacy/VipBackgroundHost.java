/*
 * Setters a view implements to receive focus-border style, radius, gap width, VIP and ignore-state
 * flags.
 */
package com.alvabex.android.privacy;

public interface VipBackgroundHost {

    void setMwBgStyle(int bgStyle);

    void setMwBgRadius(float radius);

    void setMwBgGapWidth(float bgGapWidth);

    void setIsVip(boolean isVip);

    void setNeedIgnoreState(boolean needIgnoreState);
}
