package com.fenmevia.belribex.store;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.LoginInfo;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.util.ApiRequests;
import com.fenmevia.belribex.util.UserSession;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** What the store tests share: the server stand-in, a signed-in seed user, waiting on the main looper. */
public final class StoreTestSupport {
    private StoreTestSupport() {
    }

    /** Idles the main looper until the condition holds (at most about 5 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Starts the server stand-in and signs the seed user in through account/login, as the app keeps it.
     * Every address but loopback (the image hosts Glide would load) goes to a closed loopback port.
     */
    public static void signIn(Context context, String mobile, String password) throws Exception {
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            @Override public java.util.List<java.net.Proxy> select(java.net.URI uri) {
                if ("127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost())) return java.util.Collections.singletonList(java.net.Proxy.NO_PROXY);
                return java.util.Collections.singletonList(new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress("127.0.0.1", 9)));
            }
            @Override public void connectFailed(java.net.URI uri, java.net.SocketAddress address, java.io.IOException e) { }
        });
        byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
        AtomicReference<Object> answer = new AtomicReference<>();
        ApiRequests.newPostRequest(context, "account/login").params("mobile", mobile)
                .params("password", String.format("%032x", new java.math.BigInteger(1, digest)))
                .execute(new ApiCallback<ApiResult<LoginInfo>>(ApiResult.class) {
                    @Override public void onSuccess(ApiResult<LoginInfo> result) { answer.set(result.getData()); }
                    @Override public void onError(Response<ApiResult<LoginInfo>> response) { answer.set("refused"); }
                });
        waitFor(() -> answer.get() != null);
        UserSession.saveLoginInfo(context, (LoginInfo) answer.get());
    }
}
