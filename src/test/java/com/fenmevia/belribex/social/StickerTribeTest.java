package com.fenmevia.belribex.social;

import static com.fenmevia.belribex.social.SocialTestSupport.readList;
import static com.fenmevia.belribex.social.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.fenmevia.belribex.PostStickerActivity;
import com.fenmevia.belribex.PostStickerTabListActivity;
import com.fenmevia.belribex.ProfileActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.RouterActivity;
import com.fenmevia.belribex.SingleWorkActivity;
import com.fenmevia.belribex.StickerDetailActivity;
import com.fenmevia.belribex.StickerTribeActivity;
import com.fenmevia.belribex.adapter.FeedAdapter2;
import com.fenmevia.belribex.adapter.WorkDetailAdapter;
import com.fenmevia.belribex.create.TestMediaStore;
import com.fenmevia.belribex.fragment.CommentFragment;
import com.fenmevia.belribex.fragment.ProfileFragment;
import com.fenmevia.belribex.fragment.SearchStickerFragment;
import com.fenmevia.belribex.fragment.StickerListFragment2;
import com.fenmevia.belribex.fragment.WorkLikeFragment;
import com.fenmevia.belribex.util.BelribexApi;
import com.fenmevia.belribex.util.UserSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** J11 sticker tribe: its link opens the tabs with their stickers, a sticker's link that sticker; a search is kept once in the history; a sticker posts with its photos and tag and shows in the tribe, and on her timeline as one sticker entry that opens it as a sticker, whose like is kept and whose comment is counted; a pull-down lists each sticker once; a card's sticker is collected, shown so when the tribe is reopened, and removed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StickerTribeTest {
    @BeforeClass
    public static void server() throws Exception {
        SocialTestSupport.startServer();
    }

    /** The tribe as the router opens it for the app's link. */
    private static ActivityController<StickerTribeActivity> openTribe() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("belribex://sticker/tribe?type=1"));
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, link).setup().get();
        return Robolectric.buildActivity(StickerTribeActivity.class, shadowOf(router).getNextStartedActivity()).setup();
    }

    @Test
    public void tabsShowTheirStickersAndASearchIsRememberedOnce() throws Exception {
        ActivityController<StickerTribeActivity> controller = openTribe();
        StickerTribeActivity tribe = controller.get();
        ViewPager tabs = tribe.findViewById(R.id.vpSticker);
        waitFor(() -> tabs.getAdapter() != null && firstTab(tribe) != null && firstTab(tribe).getItems().size() == 2);
        assertEquals(2, tabs.getAdapter().getCount()); // "Hot" and "New" of stickerClan/stickerTab
        assertEquals("60001", firstTab(tribe).getItems().get(0).getSid()); // the seeded tribe stickers
        assertTrue(tabs.getHeight() > 0);
        assertTrue(tribe.findViewById(R.id.ivPost).getWidth() > 0 && tribe.findViewById(R.id.iv_back).getWidth() > 0);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("belribex://sticker/detail?sid=60001"));
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, link).setup().get();
        SingleWorkActivity single = Robolectric.buildActivity(SingleWorkActivity.class, shadowOf(router).getNextStartedActivity()).setup().get();
        WorkLikeFragment sticker = (WorkLikeFragment) single.getSupportFragmentManager().findFragmentByTag(WorkLikeFragment.class.getName());
        waitFor(() -> sticker.mWorkAdapter.getValue().getItems().size() == 1);
        assertEquals("Beach cat sticker", sticker.mWorkAdapter.getValue().getItems().get(0).getDesc());

        tribe.search("cat");
        SearchStickerFragment results = (SearchStickerFragment) tribe.getSupportFragmentManager().findFragmentByTag("SearchStickerFragment");
        assertNotNull(results);
        waitFor(() -> results.getView() != null
                && ((RecyclerView) results.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 2);
        assertEquals(2, ((RecyclerView) results.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        tribe.search("cat");
        assertEquals("[cat]", BelribexApi.INSTANCE.getSearchHistory(RuntimeEnvironment.getApplication()).toString());
        controller.pause().stop().destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aStickerPostsWithTwoPhotosAndAChosenTag() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMediaStore.install();
        File dir = new File(app.getCacheDir(), "DCIM");
        TestMediaStore.addPhoto(app, dir, "a.jpg", "Camera", 64, 48, 1000);
        TestMediaStore.addPhoto(app, dir, "b.jpg", "Camera", 48, 64, 2000);
        SocialTestSupport.logIn(app, "13800000001", "secret01");

        StickerTribeActivity tribe = openTribe().get();
        tribe.findViewById(R.id.ivPost).performClick();
        PostStickerActivity post = Robolectric.buildActivity(PostStickerActivity.class, shadowOf(tribe).getNextStartedActivity()).setup().get();

        // the picker over the form: two photos, then done
        RecyclerView photos = post.findViewById(R.id.w7);
        waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 2);
        BaseRecyclerAdapter<?> grid = (BaseRecyclerAdapter<?>) photos.getAdapter();
        grid.onItemClickListener.onItemClick(photos, 0);
        grid.onItemClickListener.onItemClick(photos, 1);
        post.findViewById(R.id.a63).performClick();
        RecyclerView chosen = post.findViewById(R.id.recyclerView);
        assertEquals(3, chosen.getAdapter().getItemCount()); // two photos and the add cell

        // the tag control opens the tag list; "Cute" of the seeded label groups is chosen
        RecyclerView tags = post.findViewById(R.id.rv_tag);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tags.getChildAt(0).performClick();
        Intent tagList = shadowOf(post).getNextStartedActivityForResult().intent;
        PostStickerTabListActivity labels = Robolectric.buildActivity(PostStickerTabListActivity.class, tagList).setup().get();
        RecyclerView groups = labels.findViewById(R.id.rv_tag);
        waitFor(() -> groups.getChildCount() == 2 && ((RecyclerView) groups.getChildAt(0).findViewById(R.id.w2)).getChildCount() == 1);
        View cute = ((RecyclerView) groups.getChildAt(0).findViewById(R.id.w2)).getChildAt(0);
        assertEquals("Cute", ((TextView) cute.findViewById(R.id.a5a)).getText().toString());
        assertTrue(cute.getHeight() > 0);
        cute.performClick();
        assertEquals("Selected 1", ((TextView) labels.findViewById(R.id.tv_number_limit)).getText().toString());
        labels.findViewById(R.id.tv_save).performClick();
        shadowOf(post).receiveResult(tagList, Activity.RESULT_OK, shadowOf(labels).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Cute", ((TextView) tags.getChildAt(1).findViewById(R.id.a5a)).getText().toString());

        ((TextView) post.findViewById(R.id.edtDesc)).setText("Two cats");
        post.findViewById(R.id.tvPost).performClick();
        waitFor(() -> mine(app).size() == 2);
        Map<String, Object> posted = mine(app).get(1);
        assertEquals("Two cats", posted.get("desc"));
        assertEquals(2, ((List<?>) posted.get("images")).size()); // both photos; the card shows the first
        assertEquals("[\"89001\"]", posted.get("tabIds"));
        waitFor(() -> post.findViewById(R.id.snackbar_text) != null);
        assertEquals("Sticker posted", ((TextView) post.findViewById(R.id.snackbar_text)).getText().toString());
        StickerTribeActivity again = openTribe().get();
        waitFor(() -> firstTab(again) != null && firstTab(again).getItems().size() == 3);
        assertEquals("Two cats", firstTab(again).getItems().get(2).getDesc());
        RecyclerView feed = firstList(again);
        feed.scrollToPosition(2);
        waitFor(() -> feed.findViewHolderForAdapterPosition(2) != null
                && ((ImageView) feed.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.feed_image)).getDrawable() instanceof BitmapDrawable);
        ImageView card = feed.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.feed_image);
        Bitmap picture = ((BitmapDrawable) card.getDrawable()).getBitmap();
        assertEquals(200, Color.red(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)), 8); // the first photo as uploaded

        // her timeline shows the post, newest, as one sticker entry of its two pictures; a picture opens it as a sticker, whose like is kept and whose comment is counted
        ProfileActivity.Companion.start(again, "10001", null);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        ProfileFragment mia = (ProfileFragment) profile.getSupportFragmentManager().findFragmentByTag(ProfileFragment.class.getName());
        ((ViewGroup) mia.requireView().findViewById(R.id.tabLayout)).getChildAt(1).performClick();
        RecyclerView rows = mia.getChildFragmentManager().findFragmentByTag("ProfileTimelineFragment").getView().findViewById(R.id.rv_list);
        WorkDetailAdapter entries = (WorkDetailAdapter) rows.getAdapter();
        waitFor(() -> entries.getItemCount() > 0 && rows.findViewHolderForAdapterPosition(0) != null);
        assertEquals("5", entries.getItem(0).getType());
        assertEquals("2", entries.getItem(0).getDetail().get(0).getCount());
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mz).performClick();
        Intent opened = shadowOf(profile).getNextStartedActivity();
        assertEquals(posted.get("sid"), opened.getStringExtra("id"));
        assertEquals(WorkLikeFragment.feedTypeForSid(), opened.getIntExtra("type", -1));
        SingleWorkActivity page = Robolectric.buildActivity(SingleWorkActivity.class, opened).setup().get();
        RecyclerView single = page.findViewById(R.id.rvFeed);
        waitFor(() -> single.getChildCount() > 0);
        single.getChildAt(0).findViewById(R.id.feed_like).performClick();
        // its comment control opens the sticker's comments, where she posts one; opened again, it shows her like and counts her comment
        single.getChildAt(0).findViewById(R.id.feed_comment).performClick();
        StickerDetailActivity detail = Robolectric.buildActivity(StickerDetailActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        waitFor(() -> detail.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CommentFragment && f.getView() != null));
        View comments = detail.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CommentFragment).findFirst().get().getView();
        EditText input = comments.findViewById(R.id.edtComment);
        input.setText("So cute");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> ((RecyclerView) comments.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 1);
        FeedAdapter2 reopened = (FeedAdapter2) ((RecyclerView) Robolectric.buildActivity(SingleWorkActivity.class, opened).setup().get().findViewById(R.id.rvFeed)).getAdapter();
        waitFor(() -> reopened.getItems().size() == 1);
        assertEquals(1, reopened.getItems().get(0).isLike());
        assertEquals("1", reopened.getItems().get(0).getLikeCount());
        assertEquals("1", reopened.getItems().get(0).getTextCommentCount());
        UserSession.clearLoginInfo();
    }

    /** A pull-down on a tab loads its first page again in place of the list: each sticker shows once. */
    @Test
    public void aPulledDownTabListsEachStickerOnce() throws Exception {
        StickerTribeActivity tribe = openTribe().get();
        waitFor(() -> firstTab(tribe) != null && !firstTab(tribe).getItems().isEmpty());
        SwipeRefreshLayout pull = (SwipeRefreshLayout) firstList(tribe).getParent();
        waitFor(() -> !pull.isRefreshing());
        int count = firstTab(tribe).getItems().size();
        // a pull-down leaves the spinner out, then calls the tab's refresh listener
        pull.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        waitFor(() -> !pull.isRefreshing());
        assertEquals(count, firstTab(tribe).getItems().size());
    }

    /** A sticker card's collect turns its icon, and the reopened tribe shows it collected; a tap there removes it, with the stand-in's message (the first collect shows its tutorial instead). */
    @Test
    public void aCollectedStickerCardIsRemovedOnASecondTap() throws Exception {
        SocialTestSupport.logIn(RuntimeEnvironment.getApplication(), "13800000002", "secret02");
        StickerTribeActivity first = openTribe().get();
        waitFor(() -> firstTab(first) != null && !firstTab(first).getItems().isEmpty());
        firstList(first).getChildAt(0).findViewById(R.id.feed_collect).performClick();
        waitFor(() -> firstList(first).getChildAt(0).findViewById(R.id.feed_collect).isSelected());
        StickerTribeActivity tribe = openTribe().get();
        waitFor(() -> firstTab(tribe) != null && firstList(tribe).getChildCount() > 0);
        assertEquals(1, firstTab(tribe).getItems().get(0).isCollect());
        assertTrue(firstList(tribe).getChildAt(0).findViewById(R.id.feed_collect).isSelected());
        firstList(tribe).getChildAt(0).findViewById(R.id.feed_collect).performClick();
        waitFor(() -> !firstList(tribe).getChildAt(0).findViewById(R.id.feed_collect).isSelected());
        assertEquals("Removed from your collection", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.a2x)).getText().toString());
        UserSession.clearLoginInfo();
    }

    /** The stickers of the signed-in seed user Mia, as the stand-in keeps them. */
    private static List<Map<String, Object>> mine(Application app) throws Exception {
        return readList(app, "user/10001/sticker");
    }

    private static FeedAdapter2 firstTab(StickerTribeActivity tribe) {
        return firstList(tribe) == null ? null : (FeedAdapter2) firstList(tribe).getAdapter();
    }

    private static RecyclerView firstList(StickerTribeActivity tribe) {
        for (android.support.v4.app.Fragment f : tribe.getSupportFragmentManager().getFragments()) {
            if (f instanceof StickerListFragment2 && f.getView() != null && "1".equals(f.getArguments().getString("tab_id"))) {
                return f.getView().findViewById(R.id.rvFeed);
            }
        }
        return null;
    }
}
