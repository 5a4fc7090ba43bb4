/*
 * Wraps an ad image held as a decoded bitmap or raw GIF bytes, and reports its size in bytes and
 * whether any usable content is left.
 */
package com.zero.common.toolbox;

import android.graphics.Bitmap;

public class AdImage {
    public Bitmap bitmap;
    public byte[] gifBytes;

    public AdImage(Bitmap bitmap, byte[] gifBytes) {
        this.bitmap = bitmap;
        this.gifBytes = gifBytes;
    }

    /**
     * The bitmap wins: if both are set, only its byte count is counted, and the result is 0 when
     * neither is set.
     */
    public int getByteSize() {
        if (bitmap != null) {
            return bitmap.getByteCount();
        } else if (gifBytes != null) {
            return gifBytes.length;
        }
        return 0;
    }

    public boolean isRecycled() {
        // A recycled bitmap counts as gone, but any GIF bytes still make this false.
        return (bitmap == null || bitmap.isRecycled()) && (gifBytes == null);
    }
}
