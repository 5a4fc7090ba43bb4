/*
 * Loads ad images by URL through one shared instance and returns each result to a ResponseListener
 * on the main thread. loadImage keys a static LruCache by the MD5 of the URL. It answers from the
 * cache when the weakly held image is still alive and not recycled. Otherwise downloadBitmap
 * fetches the bytes, reads the header and builds an AdImage that holds either a decoded
 * BitmapDrawable or the raw GIF bytes. Every path, including empty URLs and failures, ends in
 * dispatchResult, which caches surviving images and calls onSuccess or onFail.
 */
package com.zero.common.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.LruCache;

import com.transsion.core.CoreUtil;
import com.transsion.http.util.MD5;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.toolbox.interfacez.ResponseListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.listener.DrawableResponseListener;
import com.zero.mediation.request.DownloadRequest;
import com.zero.mediation.util.SystemUtil;
import com.zero.ta.common.bean.AdImage;
import com.zero.ta.common.constant.ComConstant;
import com.zero.ta.common.gif.DefaultImageHeaderParser;
import com.zero.ta.common.gif.ImageHeaderParser;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class AdImageLoadHelper {

    private static final String TAG = "AdImageLoadHelper";
    /**
     * Bytes in one mebibyte, used for the cache bounds in the constructor.
     */
    private static final int MB = 1024 * 1024;

    /**
     * Volatile so that the double-checked locking in with() hands other threads a fully built
     * instance.
     */
    private static volatile AdImageLoadHelper loader;
    /**
     * Static, but assigned in the constructor, so it exists only after with() has run once; values
     * are weak references, so the cache alone does not keep an image in memory.
     */
    private static LruCache<String, WeakReference<AdImage>> cache;
    /**
     * Given to every ImageReference, so references to reclaimed images are enqueued here.
     */
    private ReferenceQueue<AdImage> queue;

    /**
     * A cache entry: keeps the image's byte size, which stays readable after the image is
     * reclaimed.
     */
    private static class ImageReference extends WeakReference<AdImage> {
        final int byteSize;

        ImageReference(AdImage image, ReferenceQueue<AdImage> queue) {
            super(image, queue);
            // Read once, so sizeOf still works after the referent is cleared; the image must be
            // non-null here.
            byteSize = image.getByteSize();
        }
    }

    /**
     * The unlocked check skips locking once the instance exists, and the second check inside the
     * lock stops two racing threads from both creating one.
     */
    public static AdImageLoadHelper with() {
        if (loader == null) {
            synchronized (AdImageLoadHelper.class) {
                if (loader == null) {
                    loader = new AdImageLoadHelper();
                }
            }
        }
        return loader;
    }

    private AdImageLoadHelper() {
        // The cache takes an eighth of the VM heap limit, clamped to 20–200 MB: a 256 MB heap
        // gives 32 MB, max(20, 32) = 32, min(32, 200) = 32 MB; a 96 MB heap gives 12 MB, raised to
        // 20 MB; a 2 GB heap gives 256 MB, cut to 200 MB.
        final int base = 20 * MB;
        final int maxCacheSize = 200 * MB;
        final int runVmSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        final int suggestionSize = Math.max(base, runVmSize);
        final int cacheSize = Math.min(suggestionSize, maxCacheSize);
        cache = new LruCache<String, WeakReference<AdImage>>(cacheSize) {
            @Override
            protected int sizeOf(String key, WeakReference<AdImage> value) {
                // Entries are weighed in image bytes, taken at put, so a reclaimed image's entry
                // weighs the same.
                return ((ImageReference) value).byteSize;
            }
        };
        queue = new ReferenceQueue<>();
    }

    public void loadImage(@NonNull final String url, final ResponseListener listener) {
        // An empty or null URL fails at once, on the main thread, and caches nothing because no
        // image is passed.
        if (TextUtils.isEmpty(url)) {
            dispatchResult("", null, listener);
            return;
        }
        final String hashKey = MD5.MD5Encode(url);
        WeakReference<AdImage> reference = cache.get(hashKey);
        // A hit needs an entry, a referent the GC has not cleared, and an image that is not
        // recycled; failing any of these refetches.
        if (reference != null && reference.get() != null && !reference.get().isRecycled()) {
            // A null key stops dispatchResult from putting the cached image back in.
            dispatchResult(null, reference.get(), listener);
        } else {
            downloadBitmap(hashKey, url, listener);
        }
    }

    private void downloadBitmap(final String hashKey, final String url, final ResponseListener listener) {
        new DownloadRequest().setResponseListener(new DrawableResponseListener() {
            @Override
            protected void onRequestError(TAdErrorCode errorCode) {
                AdLogUtil.Log().e(TAG, "download fail code:" + errorCode.toString());
                // With a null image, dispatchResult only reports onFail, so nothing is cached
                // under hashKey.
                dispatchResult(hashKey, null, listener);
            }

            @Override
            public void onServerRequestSuccess(int reqId, byte[] response, String imageUrl) {
                try {
                    ImageHeaderParser.ImageType type = new DefaultImageHeaderParser().getType(ByteBuffer.wrap(response));
                    Bitmap bitmap = null;
                    boolean isGif = false;
                    // GIFs are kept as raw bytes only when isGlideExisted is set; otherwise a GIF
                    // goes through BitmapFactory like any other format and yields a still bitmap.
                    if (type == ImageHeaderParser.ImageType.GIF && ComConstant.isGlideExisted) {
                        isGif = type == ImageHeaderParser.ImageType.GIF;
                        if (isGif) {
                            AdLogUtil.Log().d(TAG, "Image type is gif");
                        }
                    } else {
                        bitmap = BitmapFactory.decodeByteArray(response, 0, response.length);
                    }
                    // A kept GIF or a failed decode (BitmapFactory returns null) gives a null
                    // drawable, yet the AdImage is still built and dispatched.
                    Drawable drawable = bitmap == null ? null : transform(bitmap);
                    // Raw bytes are stored only for GIFs, so decoded images do not also hold their
                    // source bytes.
                    AdImage adImage = new AdImage(drawable, isGif ? response : null, imageUrl);
                    dispatchResult(hashKey, adImage, listener);
                } catch (Throwable e) {
                    // Any throwable from header parsing, decoding or construction becomes onFail
                    // and does not escape the network callback.
                    dispatchResult(hashKey, null, listener);
                }
            }
        }).setUrl(url).netRequestPreExecute();
    }

    private void dispatchResult(final String hashKey, final AdImage adImage, final ResponseListener listener) {
        // Listener callbacks arrive on the main thread whatever thread called loadImage or
        // finished the download.
        SystemUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (adImage == null) {
                    if (listener != null) {
                        listener.onFail();
                    }
                    return;
                }
                // A null or empty key (empty URL or cache hit) skips the put; reusing a key
                // replaces the entry, and LruCache evicts the least recently used entries until
                // the summed byte sizes fit.
                if (!adImage.isRecycled() && !TextUtils.isEmpty(hashKey)) {
                    cache.put(hashKey, new ImageReference(adImage, queue));
                }
                if (listener != null) {
                    // Recycled images are neither cached nor reported as success.
                    if (adImage.isRecycled()) {
                        listener.onFail();
                    } else {
                        listener.onSuccess(adImage);
                    }
                }
            }
        });
    }

    private Drawable transform(@NonNull Bitmap bitmap) {
        // Kept despite @NonNull, since the annotation is not enforced at run time.
        if(bitmap == null) return null;
        Drawable drawable = null;
        try {
            // Wraps the bitmap with the application's Resources; any failure is logged and gives a
            // null drawable instead of an exception.
            drawable = new BitmapDrawable(CoreUtil.getContext().getResources(), bitmap);
        } catch (Throwable e) {
            AdLogUtil.Log().e(TAG, "transform bitmap to drawable exception");
        }
        return drawable;
    }
}
