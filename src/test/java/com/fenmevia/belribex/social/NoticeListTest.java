package com.fenmevia.belribex.social;

import static com.fenmevia.belribex.social.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.fenmevia.belribex.NoticeLikeActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.adapter.NoticeAdapter;
import com.fenmevia.belribex.entity.PollingResult;
import com.fenmevia.belribex.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J14 messages: the like notices list shows the seeded like notice and clears the unread like count. */
@RunWith(RobolectricTestRunner.class)
public class NoticeListTest {
    @Test
    public void likeNoticesShowAndTheirUnreadCountClears() throws Exception {
        SocialTestSupport.startServer();
        Context app = RuntimeEnvironment.getApplication();
        SocialTestSupport.logIn(app, "13800000001", "secret01");
        PollingResult unread = new PollingResult();
        unread.setLike(3);
        unread.setFollower(2);
        UserSession.saveUserInfo(app, unread); // as PollingService stores the counts

        ActivityController<NoticeLikeActivity> controller = Robolectric.buildActivity(NoticeLikeActivity.class).setup();
        NoticeLikeActivity likes = controller.get();
        NoticeAdapter adapter = (NoticeAdapter) ((RecyclerView) likes.findViewById(R.id.recyclerView)).getAdapter();
        waitFor(() -> adapter.getItemCount() > 0);

        assertEquals(1, adapter.getItemCount());
        assertEquals("70002", adapter.getItem(0).getMsgId());
        assertEquals(0, UserSession.getUserInfo(app).getLike());
        assertEquals(2, UserSession.getUserInfo(app).getFollower()); // other kinds keep their count
        controller.pause().stop().destroy();
        UserSession.saveUserInfo(app, new PollingResult());
        UserSession.clearLoginInfo();
    }
}
