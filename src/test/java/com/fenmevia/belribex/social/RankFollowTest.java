package com.fenmevia.belribex.social;

import static com.fenmevia.belribex.social.SocialTestSupport.readList;
import static com.fenmevia.belribex.social.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/** J13 rank: the rank rows show side by side under the title; following the first is kept by the stand-in and shows on the row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RankFollowTest {
    @Test
    public void followFromTheRankListIsKept() throws Exception {
        SocialTestSupport.startServer();
        Context app = RuntimeEnvironment.getApplication();
        SocialTestSupport.logIn(app, "13800000001", "secret01"); // Mia follows Leo, rank 1

        ActivityController<RankActivity> controller = Robolectric.buildActivity(RankActivity.class).setup();
        RankActivity rank = controller.get();
        RankFragment fragment = (RankFragment) rank.getSupportFragmentManager().findFragmentByTag(RankFragment.class.getName());
        RecyclerView rows = fragment.getView().findViewById(R.id.recyclerView);
        RankAdapter adapter = (RankAdapter) rows.getAdapter();
        waitFor(() -> adapter.getItemCount() == 2 && rows.getChildCount() == 2);
        View row = rows.getChildAt(0);
        assertEquals("Leo", ((TextView) row.findViewById(R.id.a48)).getText().toString());
        int[] avatar = new int[2], name = new int[2], follow = new int[2];
        row.findViewById(R.id.p9).getLocationInWindow(avatar);
        row.findViewById(R.id.a48).getLocationInWindow(name);
        row.findViewById(R.id.mk).getLocationInWindow(follow);
        int avatarRight = avatar[0] + row.findViewById(R.id.p9).getWidth(), avatarBottom = avatar[1] + row.findViewById(R.id.p9).getHeight();
        assertTrue(name[0] > avatarRight && name[1] < avatarBottom); // avatar, name and follow in one line
        assertTrue(follow[0] > name[0] && follow[1] < avatarBottom);
        assertTrue(rows.getChildAt(1).getTop() >= row.getBottom() && rows.getChildAt(1).getBottom() < rows.getHeight());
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
