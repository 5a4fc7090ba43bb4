/*
 * Turns a successful response into an object of the subclass's type argument E and delivers it
 * through onRequestSuccess. String and byte[] responses both end in dispatchResponse; bytes are
 * first decoded as UTF-8 and a leading byte-order mark is dropped. dispatchResponse reads E by
 * reflection, parses the JSON with Tson and posts the result to the handler when BaseCallback set
 * one. A throw during lookup, parsing or synchronous delivery becomes RESPONSE_ERROR through
 * onServerRequestFailure.
 */
package app.net.callback;

import com.transsion.json.Tson;
import com.zero.common.bean.TAdErrorCode;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class JsonCallback<E> extends BaseCallback {

    public JsonCallback() {
        super();
    }

    public JsonCallback(boolean isSyn) {
        super(isSyn);
    }

    @Override
    public void onServerRequestSuccess(final int statusCode, String response) {
        dispatchResponse(statusCode, response);
    }

    @Override
    public void onServerRequestSuccess(int statusCode, byte[] binaryData) {
        // If decoding fails, json stays null and null is still dispatched.
        String json = null;
        try {
            json = getResponseString(binaryData, "UTF-8");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        dispatchResponse(statusCode, json);
    }

    public void dispatchResponse(final int statusCode, String json) {
        try {
            // The type argument is read from the direct superclass, so only a subclass that fixes
            // E directly (such as an anonymous new JsonCallback<Foo>(){}) works. Otherwise this
            // throws, and the catch below reports it as RESPONSE_ERROR through onRequestError.
            Type t = getClass().getGenericSuperclass();
            if (!(t instanceof ParameterizedType)) {
                throw new RuntimeException("Missing type parameter.");
            }
            Type[] p = ((ParameterizedType) t).getActualTypeArguments();
            Type type = p[0];
            Object parsed = null;
            // String responses are handed over as they are, other classes are parsed from JSON
            if ("class java.lang.String".equals(type.toString())) {
                parsed = json;
            } else if (type instanceof Class) {
                Class<?> clazz = (Class<?>) type;
                parsed = Tson.fromJson(json, clazz);
            }
            final Object dataObject = parsed;
            // Once the call is posted, a throw inside onRequestSuccess happens on the handler
            // thread, outside this try. In the synchronous path the same throw is caught and
            // reported as RESPONSE_ERROR.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onRequestSuccess(statusCode, (E) dataObject);
                    }
                });
            } else {
                onRequestSuccess(statusCode, (E) dataObject);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            onServerRequestFailure(TAdErrorCode.RESPONSE_ERROR);
        }
    }

    public abstract void onRequestSuccess(int statusCode, E response);

    public final String getResponseString(byte[] binaryData, String charset) throws UnsupportedEncodingException {
        String result = (binaryData == null ? null : new String(binaryData, charset));
        if (result != null && result.startsWith("\uFEFF")) {
            result = result.substring(1);
        }
        return result;
    }

}
