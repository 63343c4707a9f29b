/*
 * Builds Fresco image requests from an Image's main URL and its mirrors, and binds a URL to a
 * SimpleDraweeView. It also asks the main and small-image disk caches whether a URI is stored. The
 * cache queries derive the key from a plain request for the URI through the default cache key
 * factory, so the key comes from the URI alone. The clear methods hand straight to the image
 * pipeline.
 */
package com.alvabex.android.foundation.image;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fresco work behind FrescoUtils: request building, display, disk-cache queries and cache clearing.
 */
public class FrescoUtilsImpl {

    /** The image's own size is the resize hint when known. */
    public static ImageRequest[] createImageRequests(Image image) {
        // A null image yields an empty array rather than null.
        if (image == null) {
            return new ImageRequest[0];
        }
        // A size of 0 from the image leaves the requests unresized.
        return createImageRequests(image, image.width, image.height);
    }

    /**
     * One request per URL: the main URL first, then the mirrors, for use as first-available
     * requests. Empty URLs are skipped; a size of 0 means no resize.
     */
    public static ImageRequest[] createImageRequests(Image image, int customWidth, int customHeight) {
        List<ImageRequest> requests = new ArrayList<>();
        if (image == null) {
            return new ImageRequest[0];
        }
        List<String> urls = new ArrayList<>();
        // Example: url a with urlList [a, b, empty, b] gives requests for a, then b.
        if (!TextUtils.isEmpty(image.url)) {
            urls.add(image.url);
        }
        if (image.urlList != null) {
            for (String url : image.urlList) {
                if (!TextUtils.isEmpty(url) && !urls.contains(url)) {
                    urls.add(url);
                }
            }
        }
        for (String url : urls) {
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
            // Both sides must be positive; 300 by 0 gives no resize.
            if (customWidth > 0 && customHeight > 0) {
                builder.setResizeOptions(new ResizeOptions(customWidth, customHeight));
            }
            requests.add(builder.build());
        }
        return requests.toArray(new ImageRequest[0]);
    }

    public static void displayImage(SimpleDraweeView draweeView, String url, int width, int height) {
        if (draweeView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            // Clearing the controller keeps a reused view from showing its previous image.
            draweeView.setController(null);
            return;
        }
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        // Passing the old controller lets Fresco reuse it instead of building a new one.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(draweeView.getController())
                .setImageRequest(builder.build())
                .build();
        draweeView.setController(controller);
    }

    public static boolean isImageDownloaded(Uri uri) {
        if (uri == null) {
            return false;
        }
        CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(uri), null);
        // A hit in either the main or the small-image disk cache counts.
        return ImagePipelineFactory.getInstance().getMainFileCache().hasKey(key)
                || ImagePipelineFactory.getInstance().getSmallImageFileCache().hasKey(key);
    }

    /** The cached file of the image, or null when it is in neither disk cache. */
    public static File getCachedImageOnDisk(Uri uri) {
        if (uri == null) {
            return null;
        }
        CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(uri), null);
        BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(key);
        if (resource == null) {
            // The small-image cache is asked only when the main one misses.
            resource = ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(key);
        }
        // A resource that is not file-backed also gives null.
        return resource instanceof FileBinaryResource ? ((FileBinaryResource) resource).getFile() : null;
    }

    public static void clearMemoryCaches() {
        // Drops only the in-memory caches; disk copies stay, so isImageDownloaded is unaffected.
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    public static void clearDiskCaches() {
        // Drops only the disk caches; after that, isImageDownloaded and getCachedImageOnDisk find
        // nothing until images are fetched again.
        Fresco.getImagePipeline().clearDiskCaches();
    }

    public static void clearCaches() {
        // Drops the memory and disk caches together.
        Fresco.getImagePipeline().clearCaches();
    }
}
