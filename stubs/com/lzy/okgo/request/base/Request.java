// Stand-in for OkGo 3's com.lzy.okgo.request.base.Request (see com.lzy.okgo.OkGo): builds an OkHttp
// call, runs it, converts the answer on OkHttp's thread and calls back on the main thread.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    protected String url;
    protected Object tag;
    protected OkHttpClient client;
    protected HttpParams params = new HttpParams();
    protected HttpHeaders headers = new HttpHeaders();

    public Request(String url) { this.url = url; }

    public R tag(Object tag) { this.tag = tag; return (R) this; }
    public R client(OkHttpClient client) { this.client = client; return (R) this; }
    public R params(HttpParams params) { this.params.put(params); return (R) this; }
    public R params(Map<String, String> params, boolean... isReplace) { this.params.put(params, isReplace); return (R) this; }
    public R params(String key, String value, boolean... isReplace) { params.put(key, value, isReplace); return (R) this; }
    public R params(String key, int value, boolean... isReplace) { params.put(key, value, isReplace); return (R) this; }
    public R params(String key, long value, boolean... isReplace) { params.put(key, value, isReplace); return (R) this; }
    public HttpHeaders getHeaders() { return headers; }
    public HttpParams getParams() { return params; }
    public String getUrl() { return url; }

    /** The body sent with this method, or null for none (GET). */
    protected abstract RequestBody generateRequestBody();
    protected abstract String method();

    /**
     * Last application interceptor of every call: with the system property OkGo.SERVER_PROPERTY set,
     * a placeholder host (any *.example host, or the LAN address 192.168.x.x the code names) goes to
     * that server, path and query kept; any other host that is not loopback is refused.
     */
    private static final Interceptor SERVER_REWRITE = chain -> {
        okhttp3.Request request = chain.request();
        String server = System.getProperty(OkGo.SERVER_PROPERTY);
        String host = request.url().host();
        if (server == null || host.equals("127.0.0.1") || host.equals("localhost")) return chain.proceed(request);
        if (!host.endsWith(".example") && !host.startsWith("192.168.")) throw new IOException("not a placeholder host: " + host);
        HttpUrl base = HttpUrl.get(server);
        HttpUrl moved = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
        return chain.proceed(request.newBuilder().url(moved).build());
    };

    private Call newCall() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        RequestBody body = generateRequestBody();
        if (body == null) {
            for (Map.Entry<String, java.util.List<String>> e : params.urlParamsMap.entrySet())
                for (String v : e.getValue()) urlBuilder.addQueryParameter(e.getKey(), v);
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(urlBuilder.build()).tag(tag).method(method(), body);
        for (Map.Entry<String, String> e : headers.headersMap.entrySet()) builder.header(e.getKey(), e.getValue());
        OkHttpClient base = client != null ? client : OkGo.getInstance().getOkHttpClient();
        return base.newBuilder().addInterceptor(SERVER_REWRITE).build().newCall(builder.build());
    }

    /** Runs the request on the calling thread. */
    public okhttp3.Response execute() throws IOException {
        return newCall().execute();
    }

    /** onStart here, then onSuccess or onError, then onFinish, on the main thread. */
    public void execute(final Callback<T> callback) {
        callback.onStart(this);
        newCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) deliver(callback, Response.<T>error(call, null, e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                Response<T> response;
                try {
                    if (raw.code() == 404 || raw.code() >= 500) throw new IOException("HTTP " + raw.code());
                    response = Response.success(callback.convertResponse(raw), call, raw);
                } catch (Throwable t) {
                    response = Response.error(call, raw, t);
                } finally {
                    raw.close();
                }
                if (!call.isCanceled()) deliver(callback, response);
            }
        });
    }

    private void deliver(final Callback<T> callback, final Response<T> response) {
        OkGo.getInstance().getDelivery().post(() -> {
            if (response.isSuccessful()) callback.onSuccess(response);
            else callback.onError(response);
            callback.onFinish();
        });
    }
}
