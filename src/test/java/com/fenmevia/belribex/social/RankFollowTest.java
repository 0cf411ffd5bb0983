package com.fenmevia.belribex.social;

import static com.fenmevia.belribex.social.SocialTestSupport.readList;
import static com.fenmevia.belribex.social.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.RankActivity;
import com.fenmevia.belribex.adapter.RankAdapter;
import com.fenmevia.belribex.entity.RankResult;
import com.fenmevia.belribex.fragment.RankFragment;
import com.fenmevia.belribex.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

/** J13 rank: following the first of the rank list is kept by the stand-in and shows on the row. */
@RunWith(RobolectricTestRunner.class)
public class RankFollowTest {
    @Test
    public void followFromTheRankListIsKept() throws Exception {
        SocialTestSupport.startServer();
        Context app = RuntimeEnvironment.getApplication();
        SocialTestSupport.logIn(app, "13800000001", "secret01"); // Mia follows Leo, rank 1

        ActivityController<RankActivity> controller = Robolectric.buildActivity(RankActivity.class).setup();
        RankActivity rank = controller.get();
        RankFragment fragment = (RankFragment) rank.getSupportFragmentManager().findFragmentByTag(RankFragment.class.getName());
        RankAdapter adapter = (RankAdapter) ((RecyclerView) fragment.getView().findViewById(R.id.recyclerView)).getAdapter();
        waitFor(() -> adapter.getItemCount() == 2);
        RankResult first = adapter.getItem(0);
        assertEquals("10002", first.getUid());

        adapter.getListener().onFollowClick(first.getUid(), 0); // the row's follow button
        waitFor(() -> adapter.getItem(0).isSelectFocus() == 1);
        assertEquals(1, adapter.getItem(0).isSelectFocus());

        List<Map<String, Object>> following = readList(app, "follow/10001/following");
        assertEquals(1, following.size());
        assertEquals("10002", following.get(0).get("uid"));
        assertEquals("1.0", String.valueOf(readList(app, "rank").get(0).get("isFocus")));
        controller.pause().stop().destroy();
        UserSession.clearLoginInfo();
    }
}
