// Small working replacement of an outside library: the settings shared by every request builder of the HTTP client.
package com.transsion.http.builder;

import com.transsion.http.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class RequestBuilder<B extends RequestBuilder<B>> {

    protected String url;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected int connectTimeout;
    protected int readTimeout;
    protected boolean log;

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public B url(String url) {
        this.url = url;
        return self();
    }

    public B addHeader(String name, String value) {
        headers.put(name, value);
        return self();
    }

    public B connectTimeout(int millis) {
        this.connectTimeout = millis;
        return self();
    }

    public B readTimeout(int millis) {
        this.readTimeout = millis;
        return self();
    }

    /**
     * When enabled, each request and its outcome are written to the log.
     */
    public B log(boolean enabled) {
        this.log = enabled;
        return self();
    }

    public abstract RequestCall build();
}
