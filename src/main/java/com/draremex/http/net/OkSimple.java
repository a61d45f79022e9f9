package com.draremex.http.net;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A GET that runs on the calling thread: the callback has run when Query returns, so the caller
 * (an AsyncTask's background) reads its result right after.
 */
public class OkSimple {
    private static final OkHttpClient client = new OkHttpClient();

    public OkSimple(Context context) {
    }

    /**
     * No answer goes to onFailure. An IOException thrown by onResponse is only logged, never
     * passed to onFailure.
     */
    public void Query(String url, Callback callback) {
        Call call = client.newCall(new Request.Builder().url(url).build());
        Response response;
        try {
            response = call.execute();
        } catch (IOException e) {
            callback.onFailure(call, e);
            return;
        }
        // The response is closed when onResponse returns, so its body must be read inside it.
        try (Response r = response) {
            callback.onResponse(call, r);
        } catch (IOException e) {
            Log.e("OkSimple", "Reading the reply failed: " + e.getMessage());
        }
    }
}
