package com.fenmevia.belribex.social;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.LoginInfo;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.util.ApiRequests;
import com.fenmevia.belribex.util.UserSession;
import com.lzy.okgo.OkGo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** What the social tests share: the server stand-in, a logged-in seeded user, waiting on the main looper. */
final class SocialTestSupport {
    static void startServer() throws Exception {
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
    }

    /** Idles the main looper until the condition holds (at most about 5 s). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Logs the seeded user in as the app does (md5 password) and keeps the session. */
    static void logIn(Context context, String mobile, String password) throws Exception {
        byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
        AtomicReference<LoginInfo> info = new AtomicReference<>();
        ApiRequests.newPostRequest(context, "account/login").params("mobile", mobile)
                .params("password", String.format("%032x", new java.math.BigInteger(1, digest)))
                .execute(new ApiCallback<ApiResult<LoginInfo>>(ApiResult.class) {
                    @Override public void onSuccess(ApiResult<LoginInfo> result) { info.set(result.getData()); }
                });
        waitFor(() -> info.get() != null);
        UserSession.saveLoginInfo(context, info.get());
    }

    /** The dataList of a GET of the stand-in (records as maps), read through the app's request code. */
    static List<Map<String, Object>> readList(Context context, String path) throws Exception {
        AtomicReference<List<Map<String, Object>>> list = new AtomicReference<>();
        ApiRequests.newGetRequest(context, path).execute(new ApiCallback<ApiResult<Map<String, Object>>>(ApiResult.class) {
            @Override public void onSuccess(ApiResult<Map<String, Object>> result) { list.set(result.getDataList()); }
        });
        waitFor(() -> list.get() != null);
        return list.get();
    }
}
