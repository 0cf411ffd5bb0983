package com.fenmevia.belribex.social;

import static com.fenmevia.belribex.social.SocialTestSupport.readList;
import static com.fenmevia.belribex.social.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.VoteDetailActivity;
import com.fenmevia.belribex.entity.ChallengeWorkResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J12 votes: a vote from the vote detail page is counted, and the page refuses a second one. */
@RunWith(RobolectricTestRunner.class)
public class VoteTest {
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

        String voted = String.valueOf(readList(app, "challenge/40001/content").get(0).get("isVote"));
        assertEquals("1.0", voted);
    }
}
