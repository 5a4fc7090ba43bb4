// Small working replacement of an outside library: entry point of the HTTP client (builders for GET, JSON POST and image download).
package com.transsion.http;

import android.content.Context;

import com.transsion.http.builder.GetBuilder;
import com.transsion.http.builder.ImageRequestBuilder;
import com.transsion.http.builder.PostJsonBuilder;

public final class HttpClient {

    private HttpClient() {
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostJsonBuilder postJson() {
        return new PostJsonBuilder();
    }

    /**
     * Downloads into the cache dir of the given context.
     */
    public static ImageRequestBuilder image(Context context) {
        return new ImageRequestBuilder(context);
    }
}
