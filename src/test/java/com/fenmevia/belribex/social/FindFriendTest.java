package com.fenmevia.belribex.social;

import static com.fenmevia.belribex.social.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.fenmevia.belribex.FindFriendActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.fragment.DarenListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J13 find friends: the seeded talent category becomes a tab whose list shows the recommended users. */
@RunWith(RobolectricTestRunner.class)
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
        controller.pause().stop().destroy();
    }

    private static RecyclerView talents(FindFriendActivity find) {
        for (android.support.v4.app.Fragment f : find.getSupportFragmentManager().getFragments()) {
            if (f instanceof DarenListFragment && f.getView() != null) return f.getView().findViewById(R.id.recyclerView);
        }
        return null;
    }
}
