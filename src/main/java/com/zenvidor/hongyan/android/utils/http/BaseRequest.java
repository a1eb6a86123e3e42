/*
 * Runs a one-shot form POST for a subclass that supplies parameters and turns the answer's data
 * object into a T. execute starts a new thread that calls post, checks the code, and builds either
 * a parsed result or an ApiError. deliver then posts to the main looper, clears running and calls
 * one callback method. Network, JSON and parse failures along the way become an ApiError with code
 * -1 carrying the exception message.
 */
package com.zenvidor.hongyan.android.utils.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts getParams() as a form to the url on a background thread. The answer is
 * {"code":0,"data":{...}}; parse() gets its "data" object, and the result or the error reaches the
 * callback on the main thread.
 */
public abstract class BaseRequest<T> {

    public interface Callback<T> {
        void onSuccess(T t);

        void onFailure(ApiError error);
    }

    /**
     * One handler on the main looper is shared by all requests, so every callback runs on the main
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String url;
    private final Callback<T> callback;
    /**
     * This is volatile because execute sets it on the caller's thread and deliver clears it on the
     * main thread.
     */
    private volatile boolean running;

    public BaseRequest(String url, Callback<T> callback) {
        this.url = url;
        this.callback = callback;
    }

    public abstract Map<String, String> getParams();

    /**
     * jData can be null when the answer has no data object, since optJSONObject returns null.
     * Exceptions thrown here end as a -1 ApiError.
     */
    public abstract T parse(JSONObject jData) throws JSONException, IllegalStateException;

    public boolean isRunning() {
        return running;
    }

    public void execute() {
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                T result = null;
                ApiError error = null;
                try {
                    JSONObject json = new JSONObject(post());
                    // A missing code reads as -1, so an answer like {"msg":"x"} fails with
                    // ApiError(-1, "x").
                    int code = json.optInt("code", -1);
                    if (code != 0) {
                        error = new ApiError(code, json.optString("msg"));
                    } else {
                        result = parse(json.optJSONObject("data"));
                    }
                } catch (Exception e) {
                    // Timeouts, non-JSON bodies and parse errors all land here. A null exception
                    // message becomes the text "null" through String.valueOf.
                    error = new ApiError(-1, String.valueOf(e.getMessage()));
                }
                // This runs after the try in both cases, so the callback is reached on success and
                // on failure.
                deliver(result, error);
            }
        }).start();
    }

    private void deliver(final T result, final ApiError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // running is cleared before the callback runs, so a callback that checks isRunning
                // sees false.
                running = false;
                if (error != null) {
                    callback.onFailure(error);
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }

    private String post() throws Exception {
        StringBuilder body = new StringBuilder();
        // A null map sends an empty body. Pairs are joined in the map's iteration order; for
        // example, {a=1, b=x y} gives a=1&b=x+y.
        Map<String, String> params = getParams();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Allows 5 s to connect and 10 s per read. A timeout throws and ends as a -1 ApiError.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // HttpURLConnection throws here for 4xx and 5xx statuses, so such answers become a -1
        // ApiError and their body is never read.
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // The whole body is buffered before decoding, so UTF-8 characters split across 4096-byte
        // reads stay intact.
        return bytes.toString("UTF-8");
    }
}
