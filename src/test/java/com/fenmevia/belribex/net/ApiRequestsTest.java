package com.fenmevia.belribex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.Topic;
import com.fenmevia.belribex.entity.TokenResult;
import com.fenmevia.belribex.util.ApiRequests;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Requests of the app's API through ApiRequests and ResponseConverter to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
    }

    /** Runs the request and idles the main looper until the converted answer arrives there. */
    private static <T> T answer(Request request, ResponseConverter<T> converter, AtomicReference<T> result) throws Exception {
        request.execute(converter);
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    private static String md5(String text) throws Exception {
        byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new java.math.BigInteger(1, digest));
    }

    @Test
    public void answersReachTheMainThreadParsed() throws Exception {
        AtomicReference<ApiResult<Topic>> topics = new AtomicReference<>();
        answer(ApiRequests.newGetRequest(context, "topic/rec"), new ResponseConverter<ApiResult<Topic>>(ApiResult.class) {
            @Override
            public void handleResponse(Response<ApiResult<Topic>> response) {
                assertTrue(Looper.getMainLooper().isCurrentThread());
                topics.set(response.body());
            }
        }, topics);
        assertEquals("1", topics.get().getCode());
        assertEquals("Summer", topics.get().getDataList().get(0).getTopicName());

        // A like without login is refused with a code other than "1".
        AtomicReference<ApiResult<Void>> refused = new AtomicReference<>();
        answer(ApiRequests.newPutRequest(context, "work/20001/like"), new ResponseConverter<ApiResult<Void>>(ApiResult.class) {
            @Override
            public void handleResponse(Response<ApiResult<Void>> response) { refused.set(response.body()); }
        }, refused);
        assertEquals("0", refused.get().getCode());
    }

    @Test
    public void aLoggedInLikeShowsInTheFeed() throws Exception {
        AtomicReference<ApiResult<TokenResult>> login = new AtomicReference<>();
        answer(ApiRequests.newPostRequest(context, "account/login").params("mobile", "13800000001")
                .params("password", md5("secret01")),
                new ResponseConverter<ApiResult<TokenResult>>(ApiResult.class) {
                    @Override
                    public void handleResponse(Response<ApiResult<TokenResult>> response) { login.set(response.body()); }
                }, login);
        String token = login.get().getData().getToken();

        AtomicReference<ApiResult<Void>> liked = new AtomicReference<>();
        Request like = ApiRequests.newPutRequest(context, "work/20001/like");
        ApiRequests.addCommonHeaders(context, like.getHeaders(), token);
        answer(like, new ResponseConverter<ApiResult<Void>>(ApiResult.class) {
            @Override
            public void handleResponse(Response<ApiResult<Void>> response) { liked.set(response.body()); }
        }, liked);
        assertEquals("1", liked.get().getCode());

        AtomicReference<ApiResult<Map<String, Object>>> feed = new AtomicReference<>();
        Request home = ApiRequests.newGetRequest(context, "home/featured");
        ApiRequests.addCommonHeaders(context, home.getHeaders(), token);
        answer(home, new ResponseConverter<ApiResult<Map<String, Object>>>(ApiResult.class) {
            @Override
            public void handleResponse(Response<ApiResult<Map<String, Object>>> response) { feed.set(response.body()); }
        }, feed);
        Map<String, Object> work = ((List<Map<String, Object>>) feed.get().getData().get("workList")).get(0);
        assertEquals(1.0, work.get("isLike"));
        assertEquals("4", work.get("likeCount"));
    }
}
