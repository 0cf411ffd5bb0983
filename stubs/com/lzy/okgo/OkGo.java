// Stand-in for OkGo 3 (com.lzy.net:okgo), which no registry serves: written from its callers in this
// app. Requests are handed on to OkHttp 3; callbacks run on the main thread.
package com.lzy.okgo;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PatchRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {
    /** System property naming the server that stands in for every placeholder host. */
    public static final String SERVER_PROPERTY = "belribex.server";
    private static OkGo instance;
    public OkHttpClient okHttpClient = new OkHttpClient();
    private Handler delivery;

    public static synchronized OkGo getInstance() {
        if (instance == null) instance = new OkGo();
        return instance;
    }

    public static <T> GetRequest<T> get(String url) { return new GetRequest<>(url); }
    public static <T> PostRequest<T> post(String url) { return new PostRequest<>(url); }
    public static <T> PutRequest<T> put(String url) { return new PutRequest<>(url); }
    public static <T> DeleteRequest<T> delete(String url) { return new DeleteRequest<>(url); }
    public static <T> PatchRequest<T> patch(String url) { return new PatchRequest<>(url); }

    public OkGo setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
        return this;
    }

    public OkHttpClient getOkHttpClient() { return okHttpClient; }

    public synchronized Handler getDelivery() {
        if (delivery == null) delivery = new Handler(Looper.getMainLooper());
        return delivery;
    }

    public void cancelTag(Object tag) { cancelTag(okHttpClient, tag); }

    public static void cancelTag(OkHttpClient client, Object tag) {
        if (client == null || tag == null) return;
        for (Call call : client.dispatcher().queuedCalls()) if (tag.equals(call.request().tag())) call.cancel();
        for (Call call : client.dispatcher().runningCalls()) if (tag.equals(call.request().tag())) call.cancel();
    }
}
