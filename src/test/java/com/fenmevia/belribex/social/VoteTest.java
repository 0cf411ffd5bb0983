package com.fenmevia.belribex.social;

import static com.fenmevia.belribex.social.SocialTestSupport.readList;
import static com.fenmevia.belribex.social.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.ChallengeActivity;
import com.fenmevia.belribex.LoginActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.ReviewActivity;
import com.fenmevia.belribex.RouterActivity;
import com.fenmevia.belribex.SaveActivity;
import com.fenmevia.belribex.VoteActivity;
import com.fenmevia.belribex.VoteDetailActivity;
import com.fenmevia.belribex.edit.PhotoEditActivityTest;
import com.fenmevia.belribex.entity.ChallengeWorkResult;
import com.fenmevia.belribex.entity.MediaItem;
import com.fenmevia.belribex.util.UserSession;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J12 challenges and votes: a challenge's link shows it, a finished one its results; a vote is counted once and thanked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VoteTest {
    /** The screen the router opens for a challenge link, after its answer arrived. */
    private static ChallengeActivity openChallenge(String id) throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("belribex://challenge/detail?challengeId=" + id));
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, link).setup().get();
        ChallengeActivity challenge = Robolectric.buildActivity(ChallengeActivity.class, shadowOf(router).getNextStartedActivity()).setup().get();
        waitFor(() -> challenge.isFinishing() || ((TextView) challenge.findViewById(R.id.tvName)).length() > 0);
        return challenge;
    }

    @Test
    public void aChallengeShowsItselfAndAFinishedOneItsResults() throws Exception {
        SocialTestSupport.startServer();
        ChallengeActivity challenge = openChallenge("40001");
        assertEquals("Sticker week", ((TextView) challenge.findViewById(R.id.tvName)).getText().toString());
        View join = challenge.findViewById(R.id.tvJoin);
        assertEquals(View.VISIBLE, join.getVisibility());
        assertTrue(join.getHeight() > 0 && join.getTop() > challenge.findViewById(R.id.tvParticipation).getTop());
        challenge.findViewById(R.id.tvJoinCount).performClick(); // "1 participants": Mia's two works
        assertEquals(VoteActivity.class.getName(), shadowOf(challenge).getNextStartedActivity().getComponent().getClassName());

        ChallengeActivity finished = openChallenge("40002"); // status 3: its results instead
        assertTrue(finished.isFinishing());
        Intent results = shadowOf(finished).getNextStartedActivity();
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, results).setup().get();
        RecyclerView works = review.findViewById(R.id.rvReview);
        waitFor(() -> works.getChildCount() == 2);
        assertEquals("No.1", ((TextView) works.getChildAt(0).findViewById(R.id.a4p)).getText().toString());
        assertTrue(works.getChildAt(0).getHeight() > 0);
    }

    /** Joined from the challenge, a picture released on the finish page with a text is listed in the challenge, where another user votes for it on the vote screen; a guest's release asks for a login first. */
    @Test
    public void aWorkReleasedForTheChallengeIsListedInIt() throws Exception {
        SocialTestSupport.startServer();
        UserSession.clearLoginInfo(); // a login of an earlier test stays in memory
        Context app = RuntimeEnvironment.getApplication();
        MediaItem picture = new MediaItem();
        picture.setImagePath(PhotoEditActivityTest.png(app, "work.png", 30, 40).getPath());
        SaveActivity guest = Robolectric.buildActivity(SaveActivity.class, new Intent(app, SaveActivity.class).putExtra("data", picture)).setup().get();
        guest.releaseView.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        SocialTestSupport.logIn(app, "13800000001", "secret01");
        ChallengeActivity challenge = openChallenge("40001");
        RecyclerView works = challenge.findViewById(R.id.recyclerView);
        assertEquals(2, works.getAdapter().getItemCount());
        challenge.findViewById(R.id.tvJoin).performClick(); // the challenge's link, then a photo to edit
        RouterActivity join = Robolectric.buildActivity(RouterActivity.class, shadowOf(challenge).getNextStartedActivity()).setup().get();
        MediaItem joined = shadowOf(join).getNextStartedActivity().getParcelableExtra("data");
        joined.setImagePath(picture.getImagePath()); // the editor's export (PhotoEditExportTest)
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, new Intent(app, SaveActivity.class).putExtra("data", joined)).setup().get();
        save.textView.setText("My sticker week");
        save.releaseView.performClick();
        waitFor(save::isFinishing);
        assertEquals("Work released", ShadowToast.getTextOfLatestToast());
        waitFor(() -> works.getAdapter().getItemCount() == 3); // the challenge reloads on the release
        assertEquals(3, works.getAdapter().getItemCount());
        assertEquals("Join（left: 2 chances）", ((TextView) challenge.findViewById(R.id.tvJoin)).getText().toString()); // 5 chances per user less her 3 works
        assertEquals("1 participants", ((TextView) challenge.findViewById(R.id.tvJoinCount)).getText().toString()); // the users who entered, not their works
        Map<String, Object> released = readList(app, "challenge/40001/content").get(2);
        assertEquals("My sticker week", released.get("desc"));

        SocialTestSupport.logIn(app, "13800000002", "secret02"); // Leo votes for it on the vote screen
        RecyclerView entries = openVotes().findViewById(R.id.rvVoteWork);
        entries.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout())); // a single tap waits out a double tap
        waitFor(() -> "Thanks for your vote".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Thanks for your vote", ShadowToast.getTextOfLatestToast());
        RecyclerView again = openVotes().findViewById(R.id.rvVoteWork);
        assertEquals(View.VISIBLE, again.getChildAt(2).findViewById(R.id.oo).getVisibility()); // voted when read again
    }

    /** The vote screen a challenge's vote link opens, with its entries shown. */
    private static VoteActivity openVotes() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("belribex://challenge/vote?challengeId=40001"));
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, link).setup().get();
        VoteActivity votes = Robolectric.buildActivity(VoteActivity.class, shadowOf(router).getNextStartedActivity()).setup().get();
        RecyclerView entries = votes.findViewById(R.id.rvVoteWork);
        waitFor(() -> entries.getChildCount() == 3);
        return votes;
    }

    /** Quick taps on two different entries are a vote for each, not a double tap on the second. */
    @Test
    public void quickTapsOnTwoEntriesVoteForBoth() throws Exception {
        SocialTestSupport.startServer();
        Context app = RuntimeEnvironment.getApplication();
        SocialTestSupport.logIn(app, "13800000002", "secret02");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("belribex://challenge/vote?challengeId=40001"));
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, link).setup().get();
        VoteActivity votes = Robolectric.buildActivity(VoteActivity.class, shadowOf(router).getNextStartedActivity()).setup().get();
        RecyclerView entries = votes.findViewById(R.id.rvVoteWork);
        waitFor(() -> entries.getChildCount() == 2);
        entries.getChildAt(0).performClick();
        entries.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
        waitFor(() -> entries.getChildAt(0).findViewById(R.id.oo).getVisibility() == View.VISIBLE
                && entries.getChildAt(1).findViewById(R.id.oo).getVisibility() == View.VISIBLE); // the two answers may come in either order
        assertEquals(View.VISIBLE, entries.getChildAt(0).findViewById(R.id.oo).getVisibility());
        assertEquals(View.VISIBLE, entries.getChildAt(1).findViewById(R.id.oo).getVisibility());
    }

    @Test
    public void aVoteIsCountedOnce() throws Exception {
        SocialTestSupport.startServer();
        Context app = RuntimeEnvironment.getApplication();
        SocialTestSupport.logIn(app, "13800000002", "secret02");
        List<Map<String, Object>> entries = readList(app, "challenge/40001/content");
        ArrayList<ChallengeWorkResult> works = new Gson().fromJson(new Gson().toJson(entries),
                new TypeToken<ArrayList<ChallengeWorkResult>>() {}.getType());
        assertEquals(0, works.get(0).isVote());

        // VoteActivity hands its list over through the application object, then opens the detail page.
        BelribexApplication.getThisApp().setCachedVoteList(works);
        Intent intent = new Intent(app, VoteDetailActivity.class)
                .putExtra("challengeId", "40001").putExtra("challengeName", "Sticker week")
                .putExtra(VoteDetailActivity.VoteDetailStarter.getEXTRA_CURRENT_PAGE(), 2)
                .putExtra(VoteDetailActivity.VoteDetailStarter.getEXTRA_SELECT_POSITION(), 0);
        VoteDetailActivity detail = Robolectric.buildActivity(VoteDetailActivity.class, intent).setup().get();
        TextView vote = detail.findViewById(R.id.tvVote);
        vote.performClick();
        waitFor(() -> !vote.hasOnClickListeners());
        assertFalse(vote.hasOnClickListeners()); // voted: the button turns grey and takes no second vote
        assertEquals(detail.getString(R.string.ax), vote.getText().toString());
        assertEquals("Thanks for your vote", ShadowToast.getTextOfLatestToast()); // the stand-in's answer to a vote

        String voted = String.valueOf(readList(app, "challenge/40001/content").get(0).get("isVote"));
        assertEquals("1.0", voted);
    }
}
