package com.fenmevia.belribex.account;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.LoginInfo;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.util.ApiRequests;
import com.lzy.okgo.model.Response;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** What the account tests share: md5 as the app sends passwords, a login answer, waiting on the main looper. */
public final class AccountTestSupport {
    static String md5(String text) throws Exception {
        byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new java.math.BigInteger(1, digest));
    }

    /** Idles the main looper until the condition holds (at most about 5 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The login answer of account/login: the LoginInfo, or null when refused. */
    public static LoginInfo login(Context context, String mobile, String password) throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        ApiRequests.newPostRequest(context, "account/login").params("mobile", mobile).params("password", md5(password))
                .execute(new ApiCallback<ApiResult<LoginInfo>>(ApiResult.class) {
                    @Override public void onSuccess(ApiResult<LoginInfo> result) { answer.set(result.getData()); }
                    @Override public void onError(Response<ApiResult<LoginInfo>> response) { answer.set("refused"); }
                });
        waitFor(() -> answer.get() != null);
        return answer.get() instanceof LoginInfo ? (LoginInfo) answer.get() : null;
    }
}
