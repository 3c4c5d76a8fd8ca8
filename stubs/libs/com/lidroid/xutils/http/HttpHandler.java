// Stand-in for xUtils 2's HttpHandler: runs one request off the main thread and delivers the
// outcome on the main thread unless cancel() was called first.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpHandler<T> implements Runnable {

    private static final int TIMEOUT_MS = 15000;

    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private volatile boolean cancelled;

    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.callBack = callBack;
    }

    /**
     * This only stops delivery; the request still runs, and no onCancelled call comes as in
     * xUtils.
     */
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(method.name());
            if (method == HttpRequest.HttpMethod.POST) {
                byte[] body = (params == null ? "" : params.toFormBody()).getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                String msg = "HTTP " + code;
                deliverFailure(new HttpException(msg, null), msg);
                return;
            }
            String text;
            try (InputStream in = conn.getInputStream()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            @SuppressWarnings("unchecked")
            final ResponseInfo<T> info = new ResponseInfo<T>((T) text);
            post(() -> callBack.onSuccess(info));
        } catch (IOException e) {
            String msg = e.getMessage() != null ? e.getMessage() : e.toString();
            deliverFailure(new HttpException(msg, e), msg);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void deliverFailure(HttpException error, String msg) {
        post(() -> callBack.onFailure(error, msg));
    }

    private void post(Runnable delivery) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!cancelled) {
                delivery.run();
            }
        });
    }
}
