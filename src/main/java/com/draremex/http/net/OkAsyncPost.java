package com.draremex.http.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One POST of a JSON body, sent in the background. The callback runs on the main thread, so the
 * callers may touch their views in it.
 */
public class OkAsyncPost {
    /**
     * One client for all instances, so connections and threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mUrl;
    private final Headers.Builder mHeaders = new Headers.Builder();
    private String mBody;

    /**
     * The context is not kept.
     */
    public OkAsyncPost(Context context, String url) {
        mUrl = url;
    }

    public void addHeader(String name, String value) {
        // add keeps earlier values of the same name. A second Content-Type does not replace the
        // first header.
        mHeaders.add(name, value);
    }

    public void addBodyString(String body) {
        mBody = body;
    }

    /** True while there is no body to send. */
    public boolean isEmpty() {
        return mBody == null || mBody.isEmpty();
    }

    /**
     * onSucess gets the reply body of a 2xx answer; any other answer, or no answer, goes to
     * onFailure with its text.
     */
    public void doRequest(final CustomCallback callback) {
        // The body's type is the Content-Type header when one was added, JSON otherwise
        String type = mHeaders.get("Content-Type");
        // When several Content-Type headers were added, the last one sets the body's type.
        MediaType mediaType = MediaType.parse(type != null ? type : "application/json; charset=utf-8");
        Request request;
        try {
            request = new Request.Builder()
                    .url(mUrl)
                    .headers(mHeaders.build())
                    .post(RequestBody.create(mBody != null ? mBody.getBytes(StandardCharsets.UTF_8) : new byte[0], mediaType))
                    .build();
        } catch (IllegalArgumentException e) {
            deliver(callback, false, String.valueOf(e.getMessage()));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, false, e.getMessage() != null ? e.getMessage() : e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is closed after it is read; a non-2xx reply reads e.g. "404 <page
                // text>".
                try (ResponseBody body = response.body()) {
                    String text = body != null ? body.string() : "";
                    if (response.isSuccessful()) {
                        deliver(callback, true, text);
                    } else {
                        deliver(callback, false, response.code() + " " + text);
                    }
                }
            }
        });
    }

    /**
     * Every result is posted, so the callback never runs inside doRequest itself.
     */
    private void deliver(final CustomCallback callback, final boolean success, final String text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSucess(text);
                } else {
                    callback.onFailure(text);
                }
            }
        });
    }

    public interface CustomCallback {
        void onSucess(String response);

        void onFailure(String message);
    }
}
