package com.fenmevia.belribex.feed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmevia.belribex.ResourceIds;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.LoginInfo;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.net.ResponseConverter;
import com.fenmevia.belribex.entity.WorkBean;
import com.fenmevia.belribex.util.ApiRequests;
import com.fenmevia.belribex.util.UserSession;
import com.lzy.okgo.model.Response;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** What the feed tests share: signing a seed user in, hosting a fragment, waiting, reading texts. */
public final class FeedTestSupport {
    /**
     * Starts the stand-in server and points the app at it. Every other address (the image hosts
     * that Glide would load) is sent to a closed loopback port, so no request leaves the machine.
     */
    public static void startServer() throws Exception {
        System.setProperty(com.lzy.okgo.OkGo.SERVER_PROPERTY, server.StandInServer.start());
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            @Override public List<java.net.Proxy> select(java.net.URI uri) {
                if ("127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost())) return java.util.Collections.singletonList(java.net.Proxy.NO_PROXY);
                return java.util.Collections.singletonList(new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress("127.0.0.1", 9)));
            }
            @Override public void connectFailed(java.net.URI uri, java.net.SocketAddress address, java.io.IOException e) { }
        });
    }

    /**
     * Runs the main looper until the condition holds (at most about 5 s), moving its clock on a
     * frame each time so that layout passes and posted delays run too.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
    }

    /** Logs a seed user in at the stand-in (account/login, md5 password as the app sends it) and keeps the session. */
    public static void signIn(Context context, String mobile, String password) throws Exception {
        byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
        AtomicReference<LoginInfo> answer = new AtomicReference<>();
        ApiRequests.newPostRequest(context, "account/login").params("mobile", mobile)
                .params("password", String.format("%032x", new java.math.BigInteger(1, digest)))
                .execute(new ApiCallback<ApiResult<LoginInfo>>(ApiResult.class) {
                    @Override public void onSuccess(ApiResult<LoginInfo> result) { answer.set(result.getData()); }
                });
        waitFor(() -> answer.get() != null);
        UserSession.saveLoginInfo(context, answer.get());
    }

    /** A work as the stand-in answers it now (work/{id}). */
    static WorkBean work(Context context, String tid) throws Exception {
        AtomicReference<WorkBean> answer = new AtomicReference<>();
        ApiRequests.newGetRequest(context, "work/" + tid)
                .execute(new ResponseConverter<ApiResult<WorkBean>>(ApiResult.class) {
                    @Override public void handleResponse(Response<ApiResult<WorkBean>> response) { answer.set(response.body().getData()); }
                });
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    /** The fragment added to a started activity's content. */
    /** The feed's card list, laid out 720 px wide and the given height high, so its cards can be tapped. */
    public static RecyclerView laidOut(Fragment feed, int height) {
        RecyclerView list = feed.getView().findViewById(ResourceIds.ViewIds.rvFeed);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, height);
        return list;
    }

    public static <F extends Fragment> F host(F fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** Every text shown under the view. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
