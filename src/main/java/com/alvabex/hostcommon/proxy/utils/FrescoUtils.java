/*
 * Image helpers over Fresco. Request building, display, cache checks and cache clearing forward to
 * FrescoUtilsImpl. download prefetches an image into the disk cache. loadImageBitmap passes
 * through fetch, which subscribes to the image pipeline, and then postResult, which hands the
 * bitmap to the caller's FrescoBitmapCallback on the main looper. The lazily created Handler in
 * mHandler is the only state shared between calls.
 */
package com.alvabex.hostcommon.proxy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.alvabex.android.foundation.image.FrescoUtilsImpl;
import com.alvabex.android.foundation.image.Image;

import java.io.File;

public class FrescoUtils {

    /**
     * Main-looper Handler, created on the first postResult and reused after that.
     */
    private static Handler mHandler;

    @NewProxy(version = 313)
    public static ImageRequest[] createImageRequests(Image image) {
        return FrescoUtilsImpl.createImageRequests(image);
    }

    @NewProxy(version = 313)
    public static ImageRequest[] createImageRequests(Image image, int customWidth, int customHeight) {
        return FrescoUtilsImpl.createImageRequests(image, customWidth, customHeight);
    }

    @Deprecated
    @NewProxy(version = 313)
    public static void displayImage(SimpleDraweeView draweeView, String url, int width, int height) {
        FrescoUtilsImpl.displayImage(draweeView, url, width, height);
    }

    @NewProxy(version = 313)
    public static boolean isImageDownloaded(Uri uri) {
        return FrescoUtilsImpl.isImageDownloaded(uri);
    }

    @NewProxy(version = 313)
    public static File getCachedImageOnDisk(Uri uri) {
        return FrescoUtilsImpl.getCachedImageOnDisk(uri);
    }

    @NewProxy(version = 313)
    public static void clearMemoryCaches() {
        FrescoUtilsImpl.clearMemoryCaches();
    }

    @NewProxy(version = 313)
    public static void clearDiskCaches() {
        FrescoUtilsImpl.clearDiskCaches();
    }

    @NewProxy(version = 313)
    public static void clearCaches() {
        FrescoUtilsImpl.clearCaches();
    }

    @NewProxy(version = 313)
    public static void download(Context context, String url, int width, int height) {
        // Making FULL_FETCH the lowest permitted level lets the request go to the network when the
        // image is not cached. prefetchToDiskCache stores the fetched image on disk without
        // decoding it.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setAutoRotateEnabled(true)
                .setResizeOptions(new ResizeOptions(width, height))
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setProgressiveRenderingEnabled(false)
                .build();
        Fresco.getImagePipeline().prefetchToDiskCache(request, context);
    }


    @NewProxy(version = 313)
    public static void download(Context context, String url) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setAutoRotateEnabled(true)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setProgressiveRenderingEnabled(false)
                .build();
        Fresco.getImagePipeline().prefetchToDiskCache(request, context);
    }

    @NewProxy(version = 338)
    public static final void loadImageBitmap(String imageUrl,
                                             ResizeOptions resizeOptions,
                                             FrescoBitmapCallback<Bitmap> callback){
        // An empty or null URL returns without invoking the callback at all, so a caller waiting
        // on it is never told.
        if(TextUtils.isEmpty(imageUrl)){
            return;
        }
        try {
            fetch(Uri.parse(imageUrl), resizeOptions, callback);
        } catch (Exception e) {
            if(callback != null){
                callback.onFailure(Uri.parse(imageUrl), e);
            }
        }
    }

    @NewProxy(version = 338)
    private static void fetch(final Uri uri, ResizeOptions resizeOptions, final FrescoBitmapCallback<Bitmap> callback) {
        if(callback == null){
            return;
        }
        // If the pipeline is unavailable, the call returns without notifying the callback.
        if(ImagePipelineFactory.getInstance().getImagePipeline() == null){
            return;
        }
        final ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(resizeOptions)
                .build();

        DataSource<CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource =
                ImagePipelineFactory.getInstance().getImagePipeline().fetchDecodedImage(request, null);
        // UiThreadImmediateExecutorService runs the subscriber methods on the UI thread: at once
        // if already there, otherwise posted to it.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(final Bitmap bitmap) {
                try {
                    // The bitmap given to onNewResultImpl is valid only during this call, because
                    // the subscriber releases its reference afterwards. A copy with the same
                    // config and mutability is therefore delivered. A null or recycled bitmap
                    // yields a null result passed to onSuccess, not onFailure.
                    postResult(bitmap != null && !bitmap.isRecycled() ? bitmap.copy(bitmap.getConfig(), bitmap.isMutable()): null, uri, callback);
                } catch (Exception e) {
                    // Exceptions from copying or posting are reported as a failure for the same
                    // URI.
                    callback.onFailure(uri, e);
                }
            }
            @Override
            public void onCancellation(DataSource<CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource) {
                super.onCancellation(dataSource);
                callback.onCancel(uri);
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                // The throwable is null when no data source is passed, so onFailure must accept
                // null.
                Throwable throwable = dataSource != null ? dataSource.getFailureCause() : null;
                callback.onFailure(uri, throwable);
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    static <T> void postResult(final T result, final Uri uri, final FrescoBitmapCallback<T> callback) {
        if(callback == null){
            return;
        }
        if(mHandler == null){
            // Built on the main looper, so onSuccess runs on the main thread whichever thread
            // calls postResult.
            mHandler = new Handler(Looper.getMainLooper());
        }
        if(mHandler != null){
            // The success call is posted even when already on the main thread, so it runs on a
            // later message-loop pass, after the subscriber method has returned.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(uri, result);
                }
            });
        }
    }

    /**
     * Receives the outcome of loadImageBitmap. onSuccess is posted to the main looper and may
     * carry a null result. onFailure and onCancel normally run on the UI thread, except a failure
     * caught in loadImageBitmap itself, which runs on the caller's thread.
     */
    public interface FrescoBitmapCallback<T> {
        void onSuccess(Uri uri, T result);

        void onFailure(Uri uri, Throwable throwable);

        void onCancel(Uri uri);
    }
}
