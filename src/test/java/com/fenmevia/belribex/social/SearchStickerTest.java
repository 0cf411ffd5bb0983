package com.fenmevia.belribex.social;

import static com.fenmevia.belribex.social.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.SearchActivity;
import com.fenmevia.belribex.adapter.StickerAdapter2;
import com.fenmevia.belribex.entity.SearchStickerResult;
import com.fenmevia.belribex.fragment.SearchStickerFragment;
import com.fenmevia.belribex.fragment.SearchUserFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

/** J10 search: a sticker search on the search screen lists the seeded stickers whose keywords match. */
@RunWith(RobolectricTestRunner.class)
public class SearchStickerTest {
    @BeforeClass
    public static void server() throws Exception {
        SocialTestSupport.startServer();
    }

    @Test
    public void stickerSearchListsTheSeededMatches() throws Exception {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = controller.get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) search.findViewById(R.id.tabLayout)).getChildAt(0);
        assertEquals("Topics", ((TextView) tabs.getChildAt(1)).getText().toString()); // titles follow the pages
        assertEquals("Users", ((TextView) tabs.getChildAt(2)).getText().toString());
        ((ViewPager) search.findViewById(R.id.vpSearch)).setCurrentItem(0, false); // the stickers tab (the pager lists stickers, topics, users)
        waitFor(() -> stickerTab(search) != null && stickerTab(search).getView() != null);
        SearchStickerFragment stickers = stickerTab(search);
        StickerAdapter2 adapter = (StickerAdapter2) ((RecyclerView) stickers.getView().findViewById(R.id.recyclerView)).getAdapter();
        waitFor(() -> adapter.getItemCount() == 3); // the recommended stickers first: all three seeded

        EditText field = search.findViewById(R.id.edtSearch);
        field.setText("cat");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> adapter.getItemCount() == 2);

        Set<String> ids = new TreeSet<>();
        for (SearchStickerResult sticker : adapter.getItems()) ids.add(sticker.getStlId());
        assertEquals("[80001, 80003]", ids.toString()); // "cat kitty" and "black cat", not "summer sun beach"
        assertEquals("cat", stickers.getKeyword());
        controller.pause().stop().destroy();
    }

    private static SearchStickerFragment stickerTab(SearchActivity search) {
        for (android.support.v4.app.Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchStickerFragment) return (SearchStickerFragment) f;
        }
        return null;
    }

    /** The users page lists the recommended users, each with its follow button; a tap follows at the stand-in, which says so. */
    @Test
    public void followingFromTheUsersPageIsTaken() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SocialTestSupport.logIn(app, "13800000002", "secret02");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((ViewPager) search.findViewById(R.id.vpSearch)).setCurrentItem(2, false);
        RecyclerView users = null;
        for (android.support.v4.app.Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchUserFragment) users = f.getView().findViewById(R.id.recyclerView);
        }
        RecyclerView list = users;
        for (int i = 0; i < 300 && list.getChildCount() < 4; i++) { // the answer arrives, then frames lay the rows out
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        View mia = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("Mia".equals(((TextView) list.getChildAt(i).findViewById(R.id.a48)).getText().toString())) mia = list.getChildAt(i);
        }
        View follow = mia.findViewById(R.id.mk);
        assertTrue(follow.isShown() && follow.getWidth() > 0);
        follow.performClick();
        waitFor(() -> followed(app, "10001"));
        assertTrue(followed(app, "10001"));
        assertEquals("Followed", org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); // the stand-in's answer
    }

    /** Whether the stand-in now counts the signed-in user as following that user. */
    private static boolean followed(Context app, String uid) throws Exception {
        for (java.util.Map<String, Object> user : SocialTestSupport.readList(app, "recommend/search/user")) {
            if (uid.equals(user.get("uid"))) return ((Number) user.get("isFocus")).intValue() == 1;
        }
        return false;
    }
}
