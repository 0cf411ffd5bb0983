package com.fenmevia.belribex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.TokenResult;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.util.ApiRequests;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Registration with the SMS code the stand-in logs, then a login with the new account. */
@RunWith(RobolectricTestRunner.class)
public class SmsRegistrationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String md5(String text) throws Exception {
        byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new java.math.BigInteger(1, digest));
    }

    /** The answer of the request, or the error answer's code. */
    private static String run(Request request) throws Exception {
        AtomicReference<String> code = new AtomicReference<>();
        request.execute(new ApiCallback<ApiResult<TokenResult>>(ApiResult.class) {
            @Override public void onSuccess(ApiResult<TokenResult> result) { code.set(result.getCode()); }
            @Override public void onError(Response<ApiResult<TokenResult>> response) {
                code.set(response.body() == null ? "?" : response.body().getCode());
            }
        });
        for (int i = 0; i < 500 && code.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return code.get();
    }

    @Test
    public void theLoggedCodeRegistersANewUser() throws Exception {
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            assertEquals("1", run(ApiRequests.newPostRequest(context, "sms").params("mobile", "opaque").params("type", "1")));
        } finally {
            System.setOut(out);
        }
        Matcher m = Pattern.compile("\"captcha\":\"(\\d{4})\"").matcher(log.toString());
        assertNotNull(m.find() ? m.group(1) : null);
        String code = m.group(1);

        String password = md5("secret09");
        assertEquals("0", run(ApiRequests.newPostRequest(context, "account/register").params("mobile", "13800000009")
                .params("captcha", code.equals("0000") ? "0001" : "0000").params("password", password)));
        assertEquals("1", run(ApiRequests.newPostRequest(context, "account/register").params("mobile", "13800000009")
                .params("captcha", code).params("password", password).params("nickName", "Zoe")));
        assertEquals("1", run(ApiRequests.newPostRequest(context, "account/login").params("mobile", "13800000009")
                .params("password", password)));
    }
}
