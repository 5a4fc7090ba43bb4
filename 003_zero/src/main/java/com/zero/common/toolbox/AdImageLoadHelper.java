/*
 * Loads ad images by URL through a shared in-memory cache keyed by the URL's MD5, and downloads
 * the image when the cached one is missing, reclaimed or recycled. loadImage checks the cache and
 * either passes a hit straight to deliver or starts a DownLoadRequest whose callbacks decode the
 * bytes and call deliver. deliver posts a task to AppUtil.mHandler that caches fresh downloads and
 * then reports success or failure to the listener. Cache entries hold images weakly and are
 * weighed by byte size against a limit derived from the heap size.
 */
package com.zero.common.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;

import com.transsion.core.CoreUtil;
import com.transsion.http.util.MD5;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.toolbox.interfacez.ResponseListener;
import com.zero.common.utils.AdLogUtil;
import com.zero.mediation.http.callback.DrawableResponseListener;
import com.zero.mediation.http.request.DownLoadRequest;
import com.zero.mediation.util.AppUtil;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * 图片加载辅助类
 * <p>
 * - 首先需要去拿缓存
 * - 缓存拿不到的情况是，图片没有缓存或者已缓存的图片已经被内存回收，此时再去网络加载
 */
public class AdImageLoadHelper {

    // 最小缓存20M
    private final int MIN_CACHE_SIZE = 20 * 1024 * 1024;
    // 最大缓存200M,LruCache中上限为200M
    private final int MAX_CACHE_SIZE = 200 * 1024 * 1024;

    /**
     * Values are weak, so the collector may reclaim an image while its entry remains; loadImage
     * treats such an entry as a miss, and the next successful download for that URL replaces it.
     */
    public static LruCache<String, WeakReference<AdImage>> imageCache;
    public ReferenceQueue<AdImage> reclaimQueue;
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    public static volatile AdImageLoadHelper instance;

    /**
     * A cache entry: keeps the image's byte size, which stays readable after the image is reclaimed.
     */
    private static class ImageReference extends WeakReference<AdImage> {
        final int byteSize;

        ImageReference(AdImage image, ReferenceQueue<AdImage> queue) {
            super(image, queue);
            // Read here while the image is still strongly reachable, because get() may return null
            // later.
            byteSize = image.getByteSize();
        }
    }

    public static AdImageLoadHelper getInstance() {
        if (instance == null) {
            synchronized (AdImageLoadHelper.class) {
                if (instance == null) {
                    instance = new AdImageLoadHelper();
                }
            }
        }
        return instance;
    }

    public static AdImageLoadHelper with() {
        return getInstance();
    }

    public AdImageLoadHelper() {
        // Example: a 512 MB heap gives 64 MB; a 128 MB heap gives 16 MB, raised to the 20 MB
        // floor; a 2 GB heap gives 256 MB, capped at 200 MB.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);//使用最大可用内存的1/8作为缓存的大小
        cacheSize = Math.max(MIN_CACHE_SIZE, cacheSize);
        cacheSize = Math.min(MAX_CACHE_SIZE, cacheSize);
        // sizeOf casts every value to ImageReference, so entries must be put in that form, as
        // deliver does.
        imageCache = new LruCache<String, WeakReference<AdImage>>(cacheSize) {
            @Override
            protected int sizeOf(String key, WeakReference<AdImage> value) {

                // Entries are weighed in image bytes, so they share the byte-based limit above. The
                // size is the one taken at put, so a reclaimed image's entry weighs the same.
                return ((ImageReference) value).byteSize;
            }
        };
        // Each stored ImageReference is registered with this queue, so the collector enqueues it
        // once its image is reclaimed.
        reclaimQueue = new ReferenceQueue<>();
    }

    /**
     * 加载图片资源，首先去缓存中取，取不到再去网络取，都取不到就失败
     */
    public void loadImage(@NonNull String url, ResponseListener listener) {

        if (TextUtils.isEmpty(url)) {
            // An empty URL fails through the same posted path, so the listener still gets onFail
            // on the handler rather than on the calling thread.
            deliver("", null, listener);
            return;
        }

        // 以url的MD5作为缓存的key
        final String fileName = MD5.MD5Encode(url);
        final WeakReference<AdImage> reference = imageCache.get(fileName);
        // 缓存中的图片未被回收时直接使用，否则通过网络获取
        if (reference != null && reference.get() != null && !reference.get().isRecycled()) {
            // Passing a null file name makes deliver report the hit without putting it into the
            // cache again.
            deliver(null, reference.get(), listener);
        } else {

            new DownLoadRequest().setListener(
                    new DrawableResponseListener(true) {
                        @Override
                        public void onServerRequestSuccess(int statusCode, byte[] bytes, String path) {
                            // Null or undecodable bytes give a null bitmap, which deliver reports
                            // as onFail; a decoded bitmap is cached under the URL's MD5 key.
                            Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            deliver(fileName, bitmap == null ? null : new AdImage(bitmap, null), listener);
                        }

                        @Override
                        public void onRequestError(TAdErrorCode error) {
                            deliver(null, null, listener);
                        }
                    }).setUrl(url).netRequestPreExecute();
        }
    }

    public final void deliver(final String fileName, final AdImage adImage, final ResponseListener listener) {

        final Runnable task = new Runnable() {
            @Override
            public void run() {

                if (adImage == null) {
                    if (listener != null) {
                        listener.onFail();
                    }
                    return;
                }

                // A recycled image is neither cached nor reported as success; it falls through to
                // onFail below.
                if (!adImage.isRecycled() && !TextUtils.isEmpty(fileName)) {

                    imageCache.put(fileName, new ImageReference(adImage, reclaimQueue));
                }

                if (listener != null) {
                    if (adImage.isRecycled()) {
                        listener.onFail();
                    } else {
                        listener.onSuccess(adImage);
                    }
                }
            }
        };
        // Cache writes and listener callbacks always run on AppUtil.mHandler, never on the calling
        // thread.
        AppUtil.mHandler.post(task);


    }

    /**
     * Returns null for a null bitmap, and also when building the drawable throws, in which case
     * the error is logged.
     */
    public final Drawable toDrawable(@NonNull Bitmap bitmap) {
        try {
            if (bitmap == null) {
                return null;
            }
            return new BitmapDrawable(CoreUtil.getContext().getResources(), bitmap);
        } catch (Throwable throwable) {
            AdLogUtil.Log().e("AdImageLoadHelper", "transform bitmap to drawable exception");
            return null;
        }
    }

}
