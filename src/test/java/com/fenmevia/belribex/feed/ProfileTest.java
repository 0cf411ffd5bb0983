package com.fenmevia.belribex.feed;

import static com.fenmevia.belribex.feed.FeedTestSupport.signIn;
import static com.fenmevia.belribex.feed.FeedTestSupport.texts;
import static com.fenmevia.belribex.feed.FeedTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.fenmevia.belribex.ProfileActivity;
import com.fenmevia.belribex.UserFansActivity;
import com.fenmevia.belribex.adapter.FollowUserAdapter;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.WorkBean;
import com.fenmevia.belribex.fragment.ProfileFragment;
import com.fenmevia.belribex.fragment.ProfileWorkFragment;
import com.fenmevia.belribex.fragment.UserWorksFragment;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.util.ApiRequests;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** J8: another user's profile shows their name and seeded works; a new follower is listed among their fans. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @BeforeClass
    public static void startServer() throws Exception {
        FeedTestSupport.startServer();
    }

    @Test
    public void theProfileShowsTheUsersWorks() throws Exception {
        signIn(RuntimeEnvironment.getApplication(), "13800000002", "secret02");
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        ProfileActivity.Companion.start(feed, "10001", null);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        ProfileFragment header = (ProfileFragment) profile.getSupportFragmentManager().findFragmentByTag(ProfileFragment.class.getName());
        List<String> tids = new ArrayList<>();
        waitFor(() -> {
            ProfileWorkFragment works = (ProfileWorkFragment) header.getChildFragmentManager().findFragmentByTag("ProfileWorkFragment");
            UserWorksFragment list = works == null ? null : works.getWorkListFragment();
            tids.clear();
            if (list != null) for (WorkBean w : list.getMProfileAdapter().getItems()) tids.add(w.getTid());
            return tids.size() == 2;
        });
        assertEquals("[20001, 20003]", tids.toString());
        assertTrue(texts(header.requireView()).contains("Mia"));
    }

    @Test
    public void aNewFollowerIsListedAmongTheFans() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signIn(context, "13800000002", "secret02");
        AtomicBoolean followed = new AtomicBoolean();
        ApiRequests.newPutRequest(context, "follow/10001").execute(new ApiCallback<ApiResult<Object>>(ApiResult.class) {
            @Override public void onSuccess(ApiResult<Object> result) { followed.set(true); }
        });
        waitFor(followed::get);

        Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
        UserFansActivity.Companion.start(mine, "10001");
        Intent intent = shadowOf(mine).getNextStartedActivity();
        UserFansActivity fans = Robolectric.buildActivity(UserFansActivity.class, intent).setup().get();
        FollowUserAdapter adapter = (FollowUserAdapter) ((RecyclerView) fans.findViewById(com.fenmevia.belribex.R.id.recyclerView)).getAdapter();
        waitFor(() -> !adapter.getItems().isEmpty());
        assertEquals(1, adapter.getItems().size());
        assertEquals("Leo", adapter.getItems().get(0).getNickName());
    }
}
