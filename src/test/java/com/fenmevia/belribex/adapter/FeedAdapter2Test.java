package com.fenmevia.belribex.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.WorkResult;
import com.fenmevia.belribex.net.ResponseConverter;
import com.fenmevia.belribex.util.ApiRequests;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The featured feed (home/featured of the stand-in) in the feed's adapter: each seeded work is a
 * card with its text and like count, and a tap on the heart reaches the feed's listener with the
 * work's tid. The activity is only created, so image loads stay paused.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedAdapter2Test {
    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
    }

    @Test
    public void theFeaturedFeedShowsTheSeededWorksAndReportsALike() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        AtomicReference<ApiResult<WorkResult>> answer = new AtomicReference<>();
        ApiRequests.newGetRequest(activity, "home/featured").params("index", "1").params("count", "20")
                .execute(new ResponseConverter<ApiResult<WorkResult>>(ApiResult.class) {
                    @Override
                    public void handleResponse(Response<ApiResult<WorkResult>> response) { answer.set(response.body()); }
                });
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(answer.get());

        FeedAdapter2 adapter = new FeedAdapter2(activity);
        adapter.addItems(answer.get().getData().getWorkList());
        assertEquals(3, adapter.getItemCount());

        List<Object[]> likes = new ArrayList<>();
        adapter.setMListener((FeedAdapter2.FeedActionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{FeedAdapter2.FeedActionListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onLikeClick")) likes.add(args);
                    return null;
                }));
        FrameLayout parent = new FrameLayout(activity);
        BaseRecyclerAdapter.ViewHolder row = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        assertEquals("Sunny day sticker", ((TextView) row.itemView.findViewById(R.id.feed_desc)).getText().toString());
        assertEquals("Mia", ((TextView) row.itemView.findViewById(R.id.feed_nickname)).getText().toString());
        assertEquals("3", ((TextView) row.itemView.findViewById(R.id.feed_like_count)).getText().toString());

        ((ImageView) row.itemView.findViewById(R.id.feed_like)).performClick();
        assertEquals(1, likes.size());
        assertEquals("20001", likes.get(0)[0]);
        assertEquals(false, likes.get(0)[1]);
        assertEquals(0, likes.get(0)[2]);
    }
}
