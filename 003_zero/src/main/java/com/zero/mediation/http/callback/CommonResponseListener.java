package com.zero.mediation.http.callback;

import android.os.Looper;

import com.transsion.json.Tson;
import com.zero.common.bean.TAdErrorCode;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 网络请求通用回调，请求结果处理回调，返回 json
 * 泛型决定返回结果类型
 */
public abstract class CommonResponseListener<E> extends ResponseBaseListener {

    public final static String DEFAULT_CHARSET = "UTF-8";

    public static final String UTF8_BOM = "\uFEFF";

    /**
     * Drops one leading U+FEFF so a BOM-prefixed body still parses as JSON. Null bytes give null
     * instead of throwing.
     */
    private String getResponseString(byte[] responseData, String charset) throws UnsupportedEncodingException {
        String result = responseData == null ? null : new String(responseData, charset);
        if (result != null && result.startsWith(UTF8_BOM)) {
            return result.substring(1);
        }
        return result;
    }

    public CommonResponseListener() {
    }

    public CommonResponseListener(Looper looper) {
        super(looper);
    }

    public CommonResponseListener(boolean sync) {
        super(sync);
    }

    @Override
    public void onServerRequestSuccess(final int statusCode, String content) {
        parseResponse(statusCode, content);
    }

    @Override
    public void onServerRequestSuccess(final int statusCode, byte[] responseBytes) {
        // A decoding failure is only printed, and parseResponse still runs with a null response.
        String response = null;
        try {
            response = getResponseString(responseBytes, DEFAULT_CHARSET);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        parseResponse(statusCode, response);
    }

    public void parseResponse(final int statusCode, final String response) {

        try {
            // The result type comes from the subclass's generic superclass, so only a subclass
            // with a concrete argument works, such as extends
            // CommonResponseListener<AppResponseBody>. A raw subclass takes the "Missing type
            // parameter" path, which is caught below and reported as an error.
            Type superClass = getClass().getGenericSuperclass();
            if (superClass instanceof ParameterizedType) {
                Type type = ((ParameterizedType) superClass).getActualTypeArguments()[0]; // 获取第一个类型参数的真实类型
                final Object final_bean;
                // A String subscriber gets the raw text unparsed. A parameterized argument such as
                // List<X> is not a Class, so that subscriber receives null.
                if ("class java.lang.String".equals(type.toString())) {
                    final_bean = response;
                } else if (type instanceof Class<?>) {
                    final_bean = Tson.fromJson(response, (Class<?>) type);
                } else {
                    final_bean = null;
                }

                // With a handler set, the callback runs on its looper. Otherwise it runs on the
                // calling thread.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onRequestSuccess(statusCode, (E) final_bean);
                        }
                    });
                } else {
                    onRequestSuccess(statusCode, (E) final_bean);
                }
            } else {
                throw new RuntimeException("Missing type parameter.");
            }
        } catch (Throwable e) {
            // A body that does not parse ends the request as RESPONSE_ERROR. This also catches
            // exceptions from an inline onRequestSuccess; a posted callback runs outside this try.
            e.printStackTrace();
            onServerRequestFailure(TAdErrorCode.RESPONSE_ERROR);
        }
    }


    /**
     * 网络请求成功，回调处理结果
     *
     * @param dataBean 请求的结果
     */
    public abstract void onRequestSuccess(int statusCode, E dataBean);
}
