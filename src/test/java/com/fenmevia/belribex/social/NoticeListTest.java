package com.fenmevia.belribex.social;

import static com.fenmevia.belribex.social.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenmevia.belribex.MessageActivity;
import com.fenmevia.belribex.NoticeLikeActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.RouterActivity;
import com.fenmevia.belribex.adapter.NoticeAdapter;
import com.fenmevia.belribex.entity.PollingResult;
import com.fenmevia.belribex.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** J14 messages: the message centre opens each notice list, whose rows read as their kind (a follower is followed back); a list clears its unread count and holds only the user's own notices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NoticeListTest {
    @Test
    public void theMessageCentreOpensEachListAndItsRowsReadRight() throws Exception {
        SocialTestSupport.startServer();
        SocialTestSupport.logIn(RuntimeEnvironment.getApplication(), "13800000001", "secret01");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("belribex://message/homepage"));
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, link).setup().get();
        MessageActivity centre = Robolectric.buildActivity(MessageActivity.class, shadowOf(router).getNextStartedActivity()).setup().get();
        RecyclerView options = centre.findViewById(R.id.recyclerView);
        waitFor(() -> options.getChildCount() == 8); // header, five lists, footer, the seeded system notice
        assertEquals("Welcome to Belribex", ((TextView) options.getChildAt(7).findViewById(R.id.a2x)).getText().toString());

        String[][] lists = {{"Likes", "liked your work"}, {"New followers", "followed you"}, {"Comments", "commented on your work"},
                {"Forks", "forked your work"}, {"Mentions", "mentioned you in a work"}};
        for (int i = 0; i < lists.length; i++) {
            View option = options.getChildAt(i + 1);
            assertEquals(lists[i][0], ((TextView) option.findViewById(R.id.a4h)).getText().toString());
            assertTrue(option.getHeight() > 0);
            option.performClick();
            Intent opened = shadowOf(centre).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> kind = (Class<? extends Activity>) Class.forName(opened.getComponent().getClassName());
            ActivityController<? extends Activity> list = Robolectric.buildActivity(kind, opened).setup();
            RecyclerView rows = list.get().findViewById(R.id.recyclerView);
            waitFor(() -> rows.getChildCount() == 1);
            assertEquals(lists[i][1], ((TextView) rows.getChildAt(0).findViewById(R.id.a2a)).getText().toString());
            assertTrue(rows.getChildAt(0).getHeight() < rows.getHeight() / 2);
            if (i == 4) assertEquals("@Mia look", ((TextView) rows.getChildAt(0).findViewById(R.id.a2x)).getText().toString()); // the mention's text
            if (i == 1) { // a new follower is followed back from the row's button, which then hides
                View follow = rows.getChildAt(0).findViewById(R.id.mk);
                follow.performClick();
                waitFor(() -> follow.getVisibility() == View.INVISIBLE);
                assertEquals(View.INVISIBLE, follow.getVisibility());
                assertEquals("10002", SocialTestSupport.readList(centre, "follow/10001/following").get(0).get("uid"));
            }
            list.pause().stop().destroy();
        }
        UserSession.clearLoginInfo();
    }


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

        // Leo's likes list holds none of Mia's notices
        SocialTestSupport.logIn(app, "13800000002", "secret02");
        PollingResult his = new PollingResult();
        his.setLike(1);
        UserSession.saveUserInfo(app, his);
        ActivityController<NoticeLikeActivity> leos = Robolectric.buildActivity(NoticeLikeActivity.class).setup();
        waitFor(() -> UserSession.getUserInfo(app).getLike() == 0); // his list has arrived
        assertEquals(0, ((RecyclerView) leos.get().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        leos.pause().stop().destroy();
        UserSession.saveUserInfo(app, new PollingResult());
        UserSession.clearLoginInfo();
    }
}
