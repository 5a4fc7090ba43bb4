/*
 * Turns a successful response body into an object of the subclass's type argument and delivers it
 * to onRequestSuccess. Byte bodies are decoded as UTF-8 with any leading byte order mark removed,
 * while string bodies go straight to dispatchResponse. dispatchResponse chooses between passing
 * the raw string and JSON parsing, based on the reflected type argument. Delivery follows the
 * inherited handler choice, and any failure during parsing or synchronous delivery becomes
 * RESPONSE_ERROR.
 */
package com.zero.mediation.listener;

import com.transsion.json.Tson;
import com.zero.common.bean.TAdErrorCode;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class TypedResponseListener<E> extends ResponseListener {

    protected TypedResponseListener() {
        super();
    }

    protected TypedResponseListener(boolean synchronous) {
        super(synchronous);
    }

    protected abstract void onRequestSuccess(int statusCode, E data);

    @Override
    public void onServerRequestSuccess(int statusCode, String s) {
        dispatchResponse(statusCode, s);
    }

    @Override
    public void onServerRequestSuccess(int statusCode, byte[] bytes) {
        // If decoding throws, s stays null and dispatch still runs with null.
        String s = null;
        try {
            s = getResponseString(bytes, "UTF-8");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        dispatchResponse(statusCode, s);
    }

    public void dispatchResponse(final int statusCode, String s) {
        try {
            // Only the direct superclass is inspected. A class that extends a concrete subclass
            // reaches the throw below. The catch then reports RESPONSE_ERROR instead of calling
            // onRequestSuccess.
            Type type = getClass().getGenericSuperclass();
            if (!(type instanceof ParameterizedType)) {
                throw new RuntimeException("Missing type parameter.");
            }
            ParameterizedType parametrizedType = (ParameterizedType) type;
            Type onjectType = parametrizedType.getActualTypeArguments()[0];
            Object parsed = null;
            if ("class java.lang.String".equals(onjectType.toString())) {
                parsed = s;
            } else if (onjectType instanceof Class) {
                parsed = Tson.fromJson(s, (Class<Object>) onjectType);
            }

            // The anonymous Runnable needs an effectively final copy of parsed.
            final Object finalParsed = parsed;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onRequestSuccess(statusCode, (E) finalParsed);
                    }
                });
            } else {
                onRequestSuccess(statusCode, (E) parsed);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            onServerRequestFailure(TAdErrorCode.RESPONSE_ERROR);
        }
    }

    /**
     * getResponseString
     *
     * @param stringBytes  bytes
     * @param encoding encoding
     * @return String
     * @throws UnsupportedEncodingException UnsupportedEncodingException
     */
    private String getResponseString(byte[] stringBytes, String encoding) throws UnsupportedEncodingException {
        String response = (stringBytes == null ? null : new String(stringBytes, encoding));
        // For example, the bytes EF BB BF 7B 7D decode to a BOM followed by {}, and the substring
        // returns {}.
        if (response != null && response.startsWith("\uFEFF")) {
            // Remove BOM from UTF-8 string
            return response.substring(1);
        }
        return response;
    }
}
