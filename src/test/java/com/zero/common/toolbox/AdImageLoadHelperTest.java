/*
 * Checks AdImageLoadHelper against images served by the local AdServer. A first load downloads the
 * image and caches it under the MD5 of its URL, and a repeat load returns that same object. Failed
 * or empty URLs answer onFail and leave no cache entry. A reclaimed entry is replaced on reload
 * without its size being counted twice. Every delivery must arrive on the main thread.
 */
package com.zero.common.toolbox;

import static com.zero.mediation.AdTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.transsion.http.util.MD5;
import com.zero.common.toolbox.interfacez.ResponseListener;
import com.zero.mediation.AdTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** AdImageLoadHelper downloading through DownLoadRequest from the stand-in server (its /img/ paths are PNGs). */
@RunWith(RobolectricTestRunner.class)
public class AdImageLoadHelperTest {

    /** Records each delivery: the image (null for onFail) and whether it came on the main thread. */
    private static final class Result implements ResponseListener {
        /**
         * One entry per callback in arrival order, null for a failure, so the entry count is what
         * await waits for.
         */
        final List<AdImage> images = new ArrayList<>();
        boolean onMain = true;

        @Override
        public void onSuccess(AdImage adImage) {
            // Stays true only while every callback so far ran on the main looper; one off-thread
            // delivery makes it false for good.
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            images.add(adImage);
        }

        @Override
        public void onFail() {
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            images.add(null);
        }

        boolean await(int count) throws Exception {
            return idleUntil(() -> images.size() >= count, 10000);
        }
    }

    @Before
    public void setUp() throws Exception {
        AdTestSupport.initApp();
        // Drops the shared helper so this test does not reuse one built in an earlier test.
        AdImageLoadHelper.instance = null;
    }

    @Test
    public void loadImageDownloadsOnceAndCachesByUrlMd5() throws Exception {
        String url = "http://standin.invalid/img/picture.png";
        Result result = new Result();
        AdImageLoadHelper.with().loadImage(url, result);
        assertTrue(result.await(1));
        AdImage image = result.images.get(0);
        // The served PNG is 64 pixels wide, so this width shows the bitmap was decoded.
        assertEquals(64, image.bitmap.getWidth());
        // The cache holds references, so get() unwraps the entry before the identity check.
        assertSame(image, AdImageLoadHelper.imageCache.get(MD5.MD5Encode(url)).get());

        AdImageLoadHelper.with().loadImage(url, result);
        assertTrue(result.await(2));
        // The very same instance, not an equal copy, so the second load was answered from the
        // cache.
        assertSame(image, result.images.get(1));
        assertTrue(result.onMain);
    }

    @Test
    public void failedDownloadsDeliverOnFail() throws Exception {
        String missing = "http://standin.invalid/missing.png";
        Result result = new Result();
        AdImageLoadHelper.with().loadImage(missing, result);
        // An empty URL must fail the same way, through onFail.
        AdImageLoadHelper.with().loadImage("", result);
        assertTrue(result.await(2));
        assertEquals(2, result.images.size());
        for (AdImage image : result.images) {
            assertNull(image);
        }
        assertTrue(result.onMain);
        // A failed download must not leave an entry under its key.
        assertNull(AdImageLoadHelper.imageCache.get(MD5.MD5Encode(missing)));
    }

    @Test
    public void aReclaimedImageKeepsItsWeightInTheCache() throws Exception {
        String first = "http://standin.invalid/img/first.png";
        Result result = new Result();
        AdImageLoadHelper.with().loadImage(first, result);
        AdImageLoadHelper.with().loadImage("http://standin.invalid/img/second.png", result);
        assertTrue(result.await(2));
        int bytes = result.images.get(0).getByteSize();

        // the first image is reclaimed: the next load downloads it again and replaces its entry
        AdImageLoadHelper.imageCache.get(MD5.MD5Encode(first)).clear();
        AdImageLoadHelper.with().loadImage(first, result);
        assertTrue(result.await(3));
        assertNotNull(result.images.get(2));
        // The size is counted in bytes. Two entries of the same byte size (first and second) give
        // 2 * bytes: the reload replaced the first entry's weight rather than adding a third.
        assertEquals(2 * bytes, AdImageLoadHelper.imageCache.size());
    }
}
