package com.fenmevia.belribex.social;

import static com.fenmevia.belribex.social.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenmevia.belribex.FindFriendActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.RecommendUserActivity;
import com.fenmevia.belribex.fragment.DarenListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/** J13 find friends: the seeded talent category becomes a tab whose list shows the recommended users with their works; recommended users are followed all at once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FindFriendTest {
    @Test
    public void talentCategoryListsItsUsers() throws Exception {
        SocialTestSupport.startServer();
        ActivityController<FindFriendActivity> controller = Robolectric.buildActivity(FindFriendActivity.class).setup();
        FindFriendActivity find = controller.get();
        ViewPager pages = find.findViewById(R.id.vpFindFriend);
        waitFor(() -> pages.getAdapter().getCount() == 1);
        assertEquals(1, pages.getAdapter().getCount()); // "Stickers" of recommend/daren/category

        waitFor(() -> talents(find) != null && talents(find).getAdapter() != null && talents(find).getAdapter().getItemCount() == 4);
        assertEquals(4, talents(find).getAdapter().getItemCount()); // all four seeded users
        waitFor(() -> talents(find).getChildCount() > 0);
        View mia = talents(find).getChildAt(0);
        assertEquals(View.VISIBLE, mia.findViewById(R.id.oq).getVisibility()); // her works 20001 and 20003
        assertEquals(View.VISIBLE, mia.findViewById(R.id.or).getVisibility());
        assertEquals(View.INVISIBLE, mia.findViewById(R.id.os).getVisibility());
        assertTrue(find.findViewById(R.id.ivTabContact).getWidth() > 0 && find.findViewById(R.id.tabLayout).getHeight() > 0);
        controller.pause().stop().destroy();
    }

    @Test
    public void theFinishButtonFollowsAllRecommendedUsers() throws Exception {
        SocialTestSupport.startServer();
        Context app = RuntimeEnvironment.getApplication();
        SocialTestSupport.logIn(app, "13800000002", "secret02");
        RecommendUserActivity recommend = Robolectric.buildActivity(RecommendUserActivity.class).setup().get();
        RecyclerView users = recommend.findViewById(R.id.rvRecommendUser);
        waitFor(() -> users.getAdapter().getItemCount() == 3); // the other users, not Leo himself
        recommend.findViewById(R.id.tvFinish).performClick();
        assertTrue(recommend.isFinishing());
        waitFor(() -> SocialTestSupport.readList(app, "follow/10002/following").size() == 3);
        List<String> followed = new java.util.ArrayList<>();
        for (Map<String, Object> user : SocialTestSupport.readList(app, "follow/10002/following")) followed.add((String) user.get("uid"));
        assertEquals("[10001, 10003, 10004]", followed.toString());
    }

    private static RecyclerView talents(FindFriendActivity find) {
        for (android.support.v4.app.Fragment f : find.getSupportFragmentManager().getFragments()) {
            if (f instanceof DarenListFragment && f.getView() != null) return f.getView().findViewById(R.id.recyclerView);
        }
        return null;
    }
}
