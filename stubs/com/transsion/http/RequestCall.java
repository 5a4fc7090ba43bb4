// Small working replacement of an outside library: one built request of the HTTP client; it opens the connection
// (java.net.HttpURLConnection) on a pool thread and calls its callback exactly once.
package com.transsion.http;

import android.content.Context;
import android.util.Log;

import com.transsion.core.pool.TranssionPoolManager;
import com.transsion.http.impl.HttpCallbackImpl;
import com.transsion.http.impl.StringCallback;
import com.transsion.http.util.IOUtil;
import com.transsion.http.util.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestCall {

    /**
     * System property "scheme://host[:port]". When set, every request goes to that scheme, host
     * and port, keeping the path and query of its URL. When unset, URLs are used as written.
     */
    public static final String SERVER_BASE_PROPERTY = "zero.server.base";

    private static final String TAG = "HttpClient";

    private final String method;
    private final String url;
    private final Map<String, String> headers;
    private final int connectTimeout;
    private final int readTimeout;
    private final boolean log;
    private final byte[] body;

    private Context imageContext;
    private boolean cache;
    private boolean fetchFilePath;

    public RequestCall(String method, String url, Map<String, String> headers, int connectTimeout,
                       int readTimeout, boolean log, byte[] body) {
        this.method = method;
        this.url = url;
        this.headers = new LinkedHashMap<>(headers);
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.log = log;
        this.body = body;
    }

    /**
     * Makes this an image download: the bytes are saved in the context's cache dir under the MD5
     * of the URL, and with cache on an existing file is reused.
     */
    public RequestCall image(Context context, boolean cache, boolean fetchFilePath) {
        this.imageContext = context;
        this.cache = cache;
        this.fetchFilePath = fetchFilePath;
        return this;
    }

    /**
     * Returns at once. On a pool thread: onSuccess for a 2xx status, onFailure otherwise.
     */
    public void execute(final StringCallback callback) {
        TranssionPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                Response response;
                try {
                    response = perform();
                } catch (Throwable e) {
                    logFailure(e);
                    callback.onFailure(-1, null, e);
                    return;
                }
                String text = new String(response.body, StandardCharsets.UTF_8);
                if (response.isSuccessful()) {
                    callback.onSuccess(response.code, text);
                } else {
                    callback.onFailure(response.code, text, new IOException("HTTP " + response.code));
                }
            }
        });
    }

    /**
     * Returns at once. On a pool thread: onSuccess with the bytes (and the file path when asked
     * for) for a 2xx status or a cached file, onFailure otherwise.
     */
    public void execute(final HttpCallbackImpl callback) {
        TranssionPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                Response response;
                String filePath = null;
                try {
                    File file = imageContext == null ? null : new File(imageContext.getCacheDir(), MD5.MD5Encode(url));
                    if (file != null && cache && file.isFile()) {
                        response = new Response(HttpURLConnection.HTTP_OK, readAll(new FileInputStream(file)));
                    } else {
                        response = perform();
                        if (file != null && response.isSuccessful()) {
                            save(file, response.body);
                        }
                    }
                    if (file != null && file.isFile()) {
                        filePath = file.getAbsolutePath();
                    }
                } catch (Throwable e) {
                    logFailure(e);
                    callback.onFailure(-1, null, e);
                    return;
                }
                if (!response.isSuccessful()) {
                    callback.onFailure(response.code, response.body, new IOException("HTTP " + response.code));
                } else if (fetchFilePath) {
                    callback.onSuccess(response.code, response.body, filePath);
                } else {
                    callback.onSuccess(response.code, response.body);
                }
            }
        });
    }

    /**
     * The URL to connect to, with scheme, host and port replaced by SERVER_BASE_PROPERTY when set.
     */
    static URL resolve(String url) throws MalformedURLException {
        URL target = new URL(url);
        String base = System.getProperty(SERVER_BASE_PROPERTY);
        if (base == null || base.isEmpty()) {
            return target;
        }
        URL server = new URL(base);
        return new URL(server.getProtocol(), server.getHost(), server.getPort(), target.getFile());
    }

    private Response perform() throws IOException {
        URL target = resolve(url);
        if (log) {
            Log.d(TAG, method + " " + target);
        }
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    IOUtil.closeQuietly(out);
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream();
            byte[] data = in == null ? new byte[0] : readAll(in);
            if (log) {
                Log.d(TAG, method + " " + target + " -> " + code + ", " + data.length + " bytes");
            }
            return new Response(code, data);
        } finally {
            connection.disconnect();
        }
    }

    private void logFailure(Throwable e) {
        if (log) {
            Log.e(TAG, method + " " + url + " failed", e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            IOUtil.closeQuietly(in);
        }
    }

    /**
     * Writes a temporary file first, so a half-written file is never taken for a cached one.
     */
    private static void save(File file, byte[] data) throws IOException {
        File tmp = new File(file.getPath() + ".tmp");
        FileOutputStream out = new FileOutputStream(tmp);
        try {
            out.write(data);
        } finally {
            IOUtil.closeQuietly(out);
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("cannot write " + file);
        }
    }

    private static final class Response {
        final int code;
        final byte[] body;

        Response(int code, byte[] body) {
            this.code = code;
            this.body = body;
        }

        boolean isSuccessful() {
            return code >= 200 && code < 300;
        }
    }
}
