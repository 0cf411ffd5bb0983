package com.fenmevia.belribex.materials;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.LoginInfo;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.util.ApiRequests;
import com.fenmevia.belribex.util.UserSession;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** What the materials tests share: signing in at the stand-in, hosting a fragment, waiting on the main looper. */
final class MaterialsTestSupport {
    /** The activity host() opened, until closeHost() destroys it. */
    private static ActivityController<FragmentActivity> hosted;

    /** Idles the main looper until the condition holds (at most about 5 s). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Logs in at account/login (md5 password, as the app sends it) and keeps the session. */
    static void signIn(Context context, String mobile, String password) throws Exception {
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

    /** A plain activity showing the fragment over its whole content (closeHost() ends it). */
    static FragmentActivity host(Fragment fragment) {
        hosted = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = hosted.get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /**
     * Ends a test: the requests still in flight are cancelled, answers already come run, and the
     * host (if any) is destroyed, its window removed, so no answer or layout runs into the next test.
     */
    static void closeHost() {
        OkGo.getInstance().getOkHttpClient().dispatcher().cancelAll();
        shadowOf(Looper.getMainLooper()).idle();
        if (hosted != null) hosted.pause().stop().destroy();
        hosted = null;
    }
}
