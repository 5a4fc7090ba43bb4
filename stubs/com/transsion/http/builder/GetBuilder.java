// Small working replacement of an outside library: builds a GET request without body.
package com.transsion.http.builder;

import com.transsion.http.RequestCall;

public class GetBuilder extends RequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        return new RequestCall("GET", url, headers, connectTimeout, readTimeout, log, null);
    }
}
