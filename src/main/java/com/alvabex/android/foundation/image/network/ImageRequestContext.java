package com.alvabex.android.foundation.image.network;

/**
 * Extra info that marks a request as an image request.
 */
public class ImageRequestContext {
}
