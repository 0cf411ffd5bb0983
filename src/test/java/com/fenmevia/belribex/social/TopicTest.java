package com.fenmevia.belribex.social;

import static com.fenmevia.belribex.social.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmevia.belribex.MainActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.ResourceIds;
import com.fenmevia.belribex.RouterActivity;
import com.fenmevia.belribex.TopicActivity;
import com.fenmevia.belribex.adapter.ImageAdapter;
import com.fenmevia.belribex.fragment.DiscoverFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J12 topics: the Discover banner's link opens its topic, which lists the topic's works under its name. */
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
}
