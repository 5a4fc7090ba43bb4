// Small working replacement of an outside library: builds an image download into the context's cache dir.
package com.transsion.http.builder;

import android.content.Context;

import com.transsion.http.RequestCall;

public class ImageRequestBuilder extends RequestBuilder<ImageRequestBuilder> {

    private final Context context;
    private boolean cache;
    private boolean fetchFilePath;

    public ImageRequestBuilder(Context context) {
        this.context = context;
    }

    /**
     * When on, a file downloaded earlier for the same URL is used instead of downloading again.
     */
    public ImageRequestBuilder cache(boolean on) {
        this.cache = on;
        return this;
    }

    /**
     * When on, success reports the downloaded file's path as well as its bytes.
     */
    public ImageRequestBuilder fetchFilePath(boolean on) {
        this.fetchFilePath = on;
        return this;
    }

    @Override
    public RequestCall build() {
        return new RequestCall("GET", url, headers, connectTimeout, readTimeout, log, null)
                .image(context, cache, fetchFilePath);
    }
}
