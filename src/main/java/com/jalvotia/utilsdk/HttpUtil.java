/*
 * post encodes the map into a form body and get passes null. request treats any non-null body as a
 * POST, so the body, not the method name, picks the HTTP verb. Each request ends in exactly one
 * deliver call, which posts to mainHandler.
 */
package com.jalvotia.utilsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the SDK's requests off the main thread and answers on the main thread, since callers show
 * toasts and dialogs from the callback. A failed connection or a status outside 2xx reaches
 * onError.
 */
public class HttpUtil {
    private static final String TAG = "HttpUtil";
    /**
     * Milliseconds, used as both the connect timeout and the read timeout, each applied on its
     * own.
     */
    private static final int TIMEOUT = 15000;
    private static HttpUtil instance;
    /**
     * A cached pool starts a thread per concurrent request and reuses idle ones, so requests do
     * not queue behind each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface HttpCallback {
        void onComplete(String result);

        void onError(String error);
    }

    public static HttpUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpUtil.class) {
                if (instance == null) {
                    instance = new HttpUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Form post of params, as application/x-www-form-urlencoded.
     */
    public void post(String url, Map<String, String> params, HttpCallback callback) {
        // Entries are joined in the map's iteration order, so {name: "a b", pass: null} gives
        // "name=a+b&pass=". An empty map gives an empty body, which is still not null, so the
        // request is still a POST.
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        request(url, body.toString(), callback);
    }

    public void get(String url, HttpCallback callback) {
        request(url, null, callback);
    }

    private void request(String url, String body, HttpCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    // A null body leaves the connection on GET, HttpURLConnection's default
                    // method.
                    if (body != null) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    // Redirects that HttpURLConnection does not follow, such as from http to
                    // https, land outside 2xx and go to onError.
                    int code = connection.getResponseCode();
                    if (code < 200 || code > 299) {
                        deliver(callback, false, "http status " + code);
                        return;
                    }
                    deliver(callback, true, read(connection.getInputStream()));
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "request " + url + " failed " + e);
                    // String.valueOf turns a null message into the text "null", so onError always
                    // receives a string.
                    deliver(callback, false, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private void deliver(HttpCallback callback, boolean ok, String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onComplete(text);
                } else {
                    callback.onError(text);
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Bytes are decoded only after the whole body has been read, so a UTF-8 character
            // split across two 4096-byte reads stays intact.
            return out.toString("UTF-8");
        }
    }

    private static String encode(String value) {
        // Null values are sent as empty strings, and spaces become "+" as form encoding requires.
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }
}
