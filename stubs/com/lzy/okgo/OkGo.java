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

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {
    /** System property naming the server that stands in for every placeholder host. */
    public static final String SERVER_PROPERTY = "belribex.server";

    static {
        // Loaders that do not go through OkGo (Glide's HttpURLConnection) reach a placeholder host's
        // http address (e.g. an upload's CDN address) there too: the server is their proxy.
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override public List<Proxy> select(URI uri) {
                String server = System.getProperty(SERVER_PROPERTY), host = uri.getHost();
                if (server == null || !"http".equals(uri.getScheme()) || !host.endsWith(".example") && !host.startsWith("192.168.")) return system.select(uri);
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(URI.create(server).getHost(), URI.create(server).getPort())));
            }
            @Override public void connectFailed(URI uri, SocketAddress address, IOException e) { system.connectFailed(uri, address, e); }
        });
    }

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
