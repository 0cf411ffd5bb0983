package com.fenmevia.belribex.social;

import static com.fenmevia.belribex.social.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmevia.belribex.MainActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.ResourceIds;
import com.fenmevia.belribex.RouterActivity;
import com.fenmevia.belribex.SaveActivity;
import com.fenmevia.belribex.TopicActivity;
import com.fenmevia.belribex.TopicWorkActivity;
import com.fenmevia.belribex.adapter.ImageAdapter;
import com.fenmevia.belribex.adapter.WorkAdapter;
import com.fenmevia.belribex.edit.PhotoEditActivityTest;
import com.fenmevia.belribex.entity.MediaItem;
import com.fenmevia.belribex.entity.PositionedItem;
import com.fenmevia.belribex.entity.WorkEntity;
import com.fenmevia.belribex.fragment.DiscoverFragment;
import com.fenmevia.belribex.fragment.TopicWorkFragment;
import com.fenmevia.belribex.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** J12 topics: the Discover banner's link opens its topic, which lists the topic's works under its name; pulled down after a release, it lists each work once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TopicTest {
    @Test
    public void theDiscoverBannerOpensItsTopic() throws Exception {
        SocialTestSupport.startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup bar = (ViewGroup) ((View) main.findViewById(ResourceIds.ViewIds.ivProfile).getParent()).getParent();
        bar.getChildAt(1).performClick();
        DiscoverFragment discover = (DiscoverFragment) main.getSupportFragmentManager().findFragmentByTag("tab1");
        ImageAdapter banners = (ImageAdapter) ((RecyclerView) discover.requireView().findViewById(R.id.v_)).getAdapter();
        waitFor(() -> banners.getItemCount() == 1);
        banners.getListener().onImageClick(banners.getItem(0)); // the banner's tap

        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals("belribex://topic/detail?topicId=30001", link.getDataString());
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, link).setup().get();
        Intent opened = shadowOf(router).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), opened.getComponent().getClassName());

        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, opened).setup().get();
        RecyclerView works = topic.findViewById(R.id.rvTopicWork);
        waitFor(() -> works.getAdapter().getItemCount() == 2 && works.getChildCount() == 2);
        assertEquals(2, works.getAdapter().getItemCount()); // the works 20001 and 20002 of topic 30001
        assertTrue(works.getChildAt(0).getHeight() > 0);
        assertEquals("#Summer", ((TextView) topic.findViewById(R.id.a23)).getText().toString());
        assertEquals(View.VISIBLE, topic.findViewById(R.id.ivJoin).getVisibility()); // the topic's info came with its works
    }

    /** A work released from the topic's join button is listed once the page is pulled down, and each work once. */
    @Test
    public void aPulledDownTopicListsEachWorkOnceWithANewRelease() throws Exception {
        SocialTestSupport.startServer();
        Context app = RuntimeEnvironment.getApplication();
        SocialTestSupport.logIn(app, "13800000001", "secret01");
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("belribex://topic/detail?topicId=30001"))).setup().get();
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, shadowOf(router).getNextStartedActivity()).setup().get();
        WorkAdapter works = (WorkAdapter) ((RecyclerView) topic.findViewById(R.id.rvTopicWork)).getAdapter();
        SwipeRefreshLayout pull = topic.findViewById(R.id.refreshLayout);
        waitFor(() -> works.getItemCount() == 2 && !pull.isRefreshing());

        topic.findViewById(R.id.ivJoin).performClick(); // a photo for the topic, then the editor's export on the finish page
        MediaItem joined = shadowOf(topic).getNextStartedActivity().getParcelableExtra("data");
        joined.setImagePath(PhotoEditActivityTest.png(app, "summer.png", 30, 40).getPath());
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, new Intent(app, SaveActivity.class).putExtra("data", joined)).setup().get();
        save.textView.setText("My summer");
        save.releaseView.performClick();
        waitFor(save::isFinishing);

        pull.setRefreshing(true); // a pull-down shows the spinner, then calls the refresh listener
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        waitFor(() -> !pull.isRefreshing());
        List<String> descs = new ArrayList<>();
        for (PositionedItem item : works.getItems()) descs.add(((WorkEntity) item).getWorkBean().getDesc());
        assertEquals(3, descs.size());
        assertTrue(descs.containsAll(java.util.Arrays.asList("Sunny day sticker", "Poster for the weekend", "My summer")));
        UserSession.clearLoginInfo();
    }

    /** The topic's works as a feed keep their one page after a rotation. */
    @Test
    public void theTopicsWorkFeedStaysAfterARotation() throws Exception {
        SocialTestSupport.startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicWorkActivity.class)
                .putExtra("topicName", "Summer").putExtra("topicId", "30001");
        ActivityController<TopicWorkActivity> controller = Robolectric.buildActivity(TopicWorkActivity.class, intent).setup();
        controller.recreate();
        List<Fragment> feeds = new ArrayList<>();
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof TopicWorkFragment) feeds.add(f);
        }
        assertEquals(1, feeds.size());
        assertTrue(feeds.get(0).getView().isAttachedToWindow());
    }
}
