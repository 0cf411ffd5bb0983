package com.fenmevia.belribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenmevia.belribex.feed.FeedTestSupport;
import com.fenmevia.belribex.fragment.FeaturedFragment;
import com.fenmevia.belribex.widget.BgImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J15 photo viewer: a tap on a feed card's picture opens it full screen, loaded from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivityTest {
    @Test
    public void aCardsPictureOpensInTheViewer() throws Exception {
        FeedTestSupport.startServer();
        FeaturedFragment feed = FeedTestSupport.host(new FeaturedFragment());
        feed.refreshFeed();
        FeedTestSupport.waitFor(() -> !feed.mWorkAdapter.getValue().getItems().isEmpty());
        RecyclerView cards = FeedTestSupport.laidOut(feed, 1200);
        cards.getChildAt(0).findViewById(R.id.feed_image).performClick();

        Intent started = shadowOf(feed.requireActivity()).getNextStartedActivity();
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, started).setup().get();
        BgImageView picture = viewer.findViewById(R.id.bgImageView);
        FeedTestSupport.waitFor(() -> picture.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertNotNull(picture.getPhotoBitmap());
    }
}
