/*
 * A mutable holder with public fields and no logic; callers set and read the fields directly.
 */
package com.alvabex.android.foundation.image;

import java.util.List;

/**
 * An image to show: its main URL, the mirror URLs tried in turn, and its size in pixels (0 when
 * unknown).
 */
public class Image {
    public String url;
    public List<String> urlList;
    public int width;
    public int height;
}
