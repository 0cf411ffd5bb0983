package com.fenmevia.belribex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenmevia.belribex.base.LoadingView2;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.TokenResult;
import com.fenmevia.belribex.util.ApiRequests;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** An answer whose code is not "1" goes through ApiCallback to its error path, with the server's message. */
@RunWith(RobolectricTestRunner.class)
public class ApiCallbackTest {
    @Test
    public void aRefusedLoginReachesTheErrorPath() throws Exception {
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
        AtomicReference<String> toast = new AtomicReference<>();
        AtomicBoolean succeeded = new AtomicBoolean(), failed = new AtomicBoolean();
        LoadingView2 view = new LoadingView2() {
            @Override public void showLoading() { }
            @Override public void dismissLoading() { }
            @Override public void showToast(String text) { toast.set(text); }
        };
        ApiRequests.newPostRequest(RuntimeEnvironment.getApplication(), "account/login")
                .params("mobile", "13800000001").params("password", "not-the-md5")
                .execute(new ApiCallback<ApiResult<TokenResult>>(ApiResult.class, view) {
                    @Override public void onSuccess(ApiResult<TokenResult> result) { succeeded.set(true); }
                    @Override public void onError(Response<ApiResult<TokenResult>> response) {
                        super.onError(response);
                        failed.set(true);
                    }
                });
        for (int i = 0; i < 500 && !failed.get(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(succeeded.get());
        assertEquals("Wrong phone number or password", toast.get());
    }
}
