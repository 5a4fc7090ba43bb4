// Small working replacement of an outside library: builds a POST request with a JSON body.
package com.transsion.http.builder;

import com.transsion.http.RequestCall;

import java.nio.charset.StandardCharsets;

public class PostJsonBuilder extends RequestBuilder<PostJsonBuilder> {

    private String content = "";

    public PostJsonBuilder content(String jsonBody) {
        this.content = jsonBody == null ? "" : jsonBody;
        return this;
    }

    @Override
    public RequestCall build() {
        headers.put("Content-Type", "application/json; charset=utf-8");
        return new RequestCall("POST", url, headers, connectTimeout, readTimeout, log, content.getBytes(StandardCharsets.UTF_8));
    }
}
