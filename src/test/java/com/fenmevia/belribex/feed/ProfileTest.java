package com.fenmevia.belribex.feed;

import static com.fenmevia.belribex.feed.FeedTestSupport.host;
import static com.fenmevia.belribex.feed.FeedTestSupport.laidOut;
import static com.fenmevia.belribex.feed.FeedTestSupport.signIn;
import static com.fenmevia.belribex.feed.FeedTestSupport.texts;
import static com.fenmevia.belribex.feed.FeedTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevia.belribex.CollectionActivity;
import com.fenmevia.belribex.MainActivity;
import com.fenmevia.belribex.PollingService;
import com.fenmevia.belribex.ProfileActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.SaveActivity;
import com.fenmevia.belribex.SelectPhotoActivity;
import com.fenmevia.belribex.ShareSheetActivity;
import com.fenmevia.belribex.StickerDetailActivity;
import com.fenmevia.belribex.UserFansActivity;
import com.fenmevia.belribex.UserFollowActivity;
import com.fenmevia.belribex.UserWorkActivity;
import com.fenmevia.belribex.adapter.FollowUserAdapter;
import com.fenmevia.belribex.adapter.PhotoAdapter2;
import com.fenmevia.belribex.adapter.WorkDetailAdapter;
import com.fenmevia.belribex.edit.PhotoEditActivityTest;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.DynamicFeed;
import com.fenmevia.belribex.entity.MediaItem;
import com.fenmevia.belribex.entity.PollingResult;
import com.fenmevia.belribex.entity.UserInfoResult;
import com.fenmevia.belribex.entity.WorkBean;
import com.fenmevia.belribex.fragment.CommentFragment;
import com.fenmevia.belribex.fragment.HotFeedFragment;
import com.fenmevia.belribex.fragment.ProfileFragment;
import com.fenmevia.belribex.fragment.ProfileWorkFragment;
import com.fenmevia.belribex.fragment.StickerCollectionFragment;
import com.fenmevia.belribex.fragment.UserListFragment;
import com.fenmevia.belribex.fragment.UserStickerFragment;
import com.fenmevia.belribex.fragment.UserWorksFragment;
import com.fenmevia.belribex.fragment.WorkListFragment;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.util.ApiRequests;
import com.fenmevia.belribex.util.UserSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * J8: the own profile ("我的" tab) shows its header and works, and its unread mark after a poll;
 * its controls reach their screens, its stickers page her stickers, whose detail lists likes and
 * comments (her own she likes and deletes), and one of which she deletes; a follow from a feed
 * card shows in its Following count; another user's profile shows their works, follows and
 * unfollows; a new follower is listed among the fans; the timeline lists the user's own actions,
 * a release and a follow among them as she makes them, newest first, and
 * a sticker on another's timeline is collected and taken out again.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @BeforeClass
    public static void startServer() throws Exception {
        FeedTestSupport.startServer();
    }

    @Test
    public void theOwnProfileShowsItsHeaderAndWorks() throws Exception {
        signIn(RuntimeEnvironment.getApplication(), "13800000001", "secret01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup bar = (ViewGroup) ((View) main.findViewById(R.id.ivProfile).getParent()).getParent();
        bar.getChildAt(3).performClick();
        ProfileFragment own = (ProfileFragment) main.getSupportFragmentManager().findFragmentByTag("tab3");
        List<String> tids = new ArrayList<>();
        waitFor(() -> works(own, tids).size() == 2);
        assertEquals("[20001, 20003]", tids.toString());
        TextView name = own.requireView().findViewById(R.id.tv_nickname);
        assertEquals("Mia", name.getText().toString());
        assertTrue(name.getWidth() > 0);
        assertTrue(own.requireView().findViewById(R.id.rv_list).getHeight() > 0);

        // a poll of her unread notices (the main screen's alarm) marks the profile
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        Robolectric.buildService(PollingService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
        View unread = own.requireView().findViewById(R.id.iv_red);
        waitFor(() -> unread.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, unread.getVisibility());
        UserSession.saveUserInfo(main, new PollingResult()); // the counts stay in memory
    }

    @Test
    public void theOwnHeaderControlsOpenTheirScreens() throws Exception {
        ProfileFragment own = ownProfile();
        MainActivity main = (MainActivity) own.requireActivity();
        Object[][] controls = {{R.id.tv_fans, UserFansActivity.class}, {R.id.tv_fans_count, UserFansActivity.class},
                {R.id.tv_follow, UserFollowActivity.class}, {R.id.tv_follow_count, UserFollowActivity.class},
                {R.id.cl_sticker, CollectionActivity.class}};
        for (Object[] control : controls) {
            own.requireView().findViewById((Integer) control[0]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) control[1]).getName(), next.getComponent().getClassName());
            assertEquals("10001", next.hasExtra("id") ? next.getStringExtra("id") : next.getStringExtra("uid"));
        }
        ViewPager pages = own.requireView().findViewById(R.id.viewPager);
        own.requireView().findViewById(R.id.tv_tmp_sticker).performClick();
        assertEquals(1, pages.getCurrentItem());
        UserStickerFragment stickers = (UserStickerFragment) own.getChildFragmentManager().findFragmentByTag("ProfileWorkFragment")
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + pages.getId() + ":1");
        RecyclerView list = stickers.requireView().findViewById(R.id.rvFeed);
        waitFor(() -> list.getChildCount() == 1); // her sticker 60002
        list.getChildAt(0).findViewById(R.id.feed_like).performClick();
        list.getChildAt(0).findViewById(R.id.feed_comment).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(StickerDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("60002", detail.getStringExtra("id"));
        // its detail lists her like, counted with the seeded one, and heads its comments with its author; a comment is counted
        StickerDetailActivity sticker = Robolectric.buildActivity(StickerDetailActivity.class, detail).setup().get();
        Fragment[] tabPages = new Fragment[2]; // the likes, the comments
        waitFor(() -> {
            for (Fragment f : sticker.getSupportFragmentManager().getFragments()) {
                if (f instanceof UserListFragment || f instanceof CommentFragment) tabPages[f instanceof CommentFragment ? 1 : 0] = f;
            }
            return tabPages[0] != null && tabPages[1] != null && tabPages[1].getView() != null && texts(tabPages[0].getView()).contains("Mia");
        });
        EditText input = tabPages[1].getView().findViewById(R.id.edtComment);
        input.setText("Bright");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        View tabs = sticker.findViewById(R.id.tabLayout);
        waitFor(() -> texts(tabs).contains("1 Comments"));
        assertEquals("[2 Likes, 1 Comments]", texts(tabs).toString());
        assertEquals("Mia", ((TextView) tabPages[1].getView().findViewById(R.id.layoutAuthorInfo).findViewById(R.id.a48)).getText().toString());
        // she likes her comment, then deletes it by a long press
        RecyclerView comments = tabPages[1].getView().findViewById(R.id.recyclerView);
        waitFor(() -> comments.findViewHolderForAdapterPosition(0) != null);
        comments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.a88).performClick();
        waitFor(() -> WorkCommentTest.commentOnServer(main, "sticker/60002/comment").isLike() == 1);
        assertEquals("1", WorkCommentTest.commentOnServer(main, "sticker/60002/comment").getLikeCount());
        comments.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> texts(tabs).contains("0 Comments"));
        assertEquals(0, comments.getAdapter().getItemCount());
        // Delete on her sticker's share sheet: the stand-in takes it (DELETE sticker/60002) and says so
        list.getChildAt(0).findViewById(R.id.feed_more).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        ShareSheetActivity sheet = Robolectric.buildActivity(ShareSheetActivity.class, opened.intent).setup().get();
        sheet.findViewById(R.id.tvDelete).performClick();
        shadowOf(main).receiveResult(opened.intent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        waitFor(() -> list.getChildCount() == 0);
        assertEquals("Sticker deleted", ShadowToast.getTextOfLatestToast());
        own.requireView().findViewById(R.id.tv_tmp_num).performClick();
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCoverPickedFromTheOwnProfileIsUploaded() throws Exception {
        ProfileFragment own = ownProfile();
        MainActivity main = (MainActivity) own.requireActivity();
        own.requireView().findViewById(R.id.ivCover).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SelectPhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        File photo = new File(main.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap picked = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
            picked.eraseColor(Color.rgb(30, 160, 90));
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("extraPhotoPath", photo.getPath()));
        AtomicReference<String> cover = new AtomicReference<>("");
        waitFor(() -> {
            if (!cover.get().startsWith("http://cdn.app.example/photo/avatar/")) cover.set(String.valueOf(user(main, "10001").getCoverImage()));
            return cover.get().startsWith("http://cdn.app.example/photo/avatar/");
        });
        // Mia is no VIP, and the network is there: no "network unavailable" notice
        assertFalse(ShadowToast.showedToast(main.getString(R.string.gh)));
        assertTrue(cover.get(), cover.get().matches("http://cdn\\.app\\.example/photo/avatar/[-0-9a-f]+\\.png"));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
        // the cover shows the uploaded picture, loaded from its CDN address
        ImageView coverView = own.requireView().findViewById(R.id.ivCover);
        waitFor(() -> coverView.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) coverView.getDrawable()).getBitmap().getPixel(0, 0) == Color.rgb(30, 160, 90));
        assertEquals(Color.rgb(30, 160, 90), ((BitmapDrawable) coverView.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void followingFromAnotherProfileTurnsItsLabel() throws Exception {
        MainActivity main = (MainActivity) ownProfile().requireActivity();
        ProfileActivity.Companion.start(main, "10002", null);
        ProfileActivity other = Robolectric.buildActivity(ProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ProfileFragment leo = (ProfileFragment) other.getSupportFragmentManager().findFragmentByTag(ProfileFragment.class.getName());
        TextView label = leo.requireView().findViewById(R.id.tv_follow_str);
        waitFor(() -> label.getText().length() > 0);
        assertEquals("Follow", label.getText().toString());
        // the fans and follow lists open only from the own profile
        leo.requireView().findViewById(R.id.tv_fans).performClick();
        assertEquals(null, shadowOf(other).getNextStartedActivity());

        leo.requireView().findViewById(R.id.ll_flow).performClick();
        waitFor(() -> label.getText().toString().equals("Following"));
        assertEquals("Following", label.getText().toString());
        assertEquals(1, user(other, "10002").isFocus());

        leo.requireView().findViewById(R.id.ll_flow).performClick();
        waitFor(() -> label.getText().toString().equals("Follow"));
        assertEquals("Follow", label.getText().toString());
        assertEquals(0, user(other, "10002").isFocus());
    }

    @Test
    public void theTimelineListsTheUsersOwnActions() throws Exception {
        ProfileFragment own = ownProfile();
        ((ViewGroup) own.requireView().findViewById(R.id.tabLayout)).getChildAt(1).performClick();
        View timeline = own.getChildFragmentManager().findFragmentByTag("ProfileTimelineFragment").getView();
        waitFor(() -> texts(timeline).contains("Leo"));
        List<String> shown = texts(timeline);
        assertTrue(shown.toString(), shown.contains(own.getString(R.string.pe)) && shown.contains("Leo"));
        assertEquals(View.GONE, timeline.findViewById(R.id.nv_empty).getVisibility());

        ProfileActivity.Companion.start(own.requireActivity(), "10002", null);
        ProfileActivity other = Robolectric.buildActivity(ProfileActivity.class, shadowOf(own.requireActivity()).getNextStartedActivity()).setup().get();
        ProfileFragment leo = (ProfileFragment) other.getSupportFragmentManager().findFragmentByTag(ProfileFragment.class.getName());
        ((ViewGroup) leo.requireView().findViewById(R.id.tabLayout)).getChildAt(1).performClick();
        View empty = leo.requireView().findViewById(R.id.nv_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    /** Ava's timeline shows what she does: a work she releases on the finish page, then Leo followed from his profile, the newest first. */
    @Test
    public void theTimelineShowsAReleaseAndAFollowNewestFirst() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        signIn(app, "13800000003", "secret03"); // Ava, 10003
        MediaItem picture = new MediaItem();
        picture.setImagePath(PhotoEditActivityTest.png(app, "ava.png", 30, 40).getPath());
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, new Intent(app, SaveActivity.class).putExtra("data", picture)).setup().get();
        save.releaseView.performClick();
        waitFor(save::isFinishing);

        ProfileActivity.Companion.start(save, "10002", null);
        ProfileActivity other = Robolectric.buildActivity(ProfileActivity.class, shadowOf(save).getNextStartedActivity()).setup().get();
        ProfileFragment leo = (ProfileFragment) other.getSupportFragmentManager().findFragmentByTag(ProfileFragment.class.getName());
        TextView label = leo.requireView().findViewById(R.id.tv_follow_str);
        waitFor(() -> label.getText().length() > 0);
        leo.requireView().findViewById(R.id.ll_flow).performClick();
        waitFor(() -> label.getText().toString().equals("Following"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(3);
        ProfileFragment own = (ProfileFragment) main.getSupportFragmentManager().findFragmentByTag("tab3");
        waitFor(() -> own.getView() != null && texts(own.requireView()).contains("Ava"));
        ((ViewGroup) own.requireView().findViewById(R.id.tabLayout)).getChildAt(1).performClick();
        View timeline = own.getChildFragmentManager().findFragmentByTag("ProfileTimelineFragment").getView();
        waitFor(() -> texts(timeline).contains("Leo") && texts(timeline).contains(own.getString(R.string.pe)));
        List<String> shown = texts(timeline);
        assertTrue(shown.toString(), shown.indexOf("Leo") >= 0 && shown.indexOf("Leo") < shown.indexOf(own.getString(R.string.pe)));
        WorkDetailAdapter entries = (WorkDetailAdapter) ((RecyclerView) timeline.findViewById(R.id.rv_list)).getAdapter();
        assertEquals("3", entries.getItem(0).getType()); // the follow, then the release
        assertEquals("4", entries.getItem(1).getType());
    }

    /** A sticker on another's timeline is collected by its Collect (under the ids the stand-in answers) into the viewer's collection, shows collected when the timeline is read again, and is taken out by a second tap; its Like is still shown when the profile opens again. */
    @Test
    public void aStickerOnAnothersTimelineIsCollectedAndRemoved() throws Exception {
        signIn(RuntimeEnvironment.getApplication(), "13800000003", "secret03"); // Ava, 10003
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        ProfileFragment mia = miasTimeline(feed);
        ProfileActivity profile = (ProfileActivity) mia.requireActivity();
        RecyclerView rows = mia.getChildFragmentManager().findFragmentByTag("ProfileTimelineFragment").getView().findViewById(R.id.rv_list);
        WorkDetailAdapter entries = (WorkDetailAdapter) rows.getAdapter();
        int at = 0;
        while (!"2".equals(entries.getItem(at).getType())) at++; // the sticker she used
        DynamicFeed.DynamicItem used = entries.getItem(at).getDetail().get(0);
        int row = at;
        rows.scrollToPosition(row);
        Callable<TextView> collect = () -> rows.findViewHolderForAdapterPosition(row) == null ? null : rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.belribex_whitelist_textView5);
        waitFor(() -> collect.call() != null);
        collect.call().performClick();
        waitFor(() -> collect.call() != null && collect.call().getCurrentTextColor() == Color.parseColor("#FFBD4C"));
        assertEquals("1", used.getIsCollect());
        ((com.fenmevia.belribex.fragment.ProfileTimeLineFragment) mia.getChildFragmentManager().findFragmentByTag("ProfileTimelineFragment")).reload(); // read again, the timeline shows her collect
        waitFor(() -> entries.getItem(row).getDetail().get(0) != used);
        assertEquals("1", entries.getItem(row).getDetail().get(0).getIsCollect());

        CollectionActivity.Companion.start(profile, "10003");
        ActivityController<CollectionActivity> collection = Robolectric.buildActivity(CollectionActivity.class, shadowOf(profile).getNextStartedActivity()).setup();
        PhotoAdapter2 stickers = null;
        for (Fragment f : collection.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof StickerCollectionFragment) stickers = (PhotoAdapter2) ((RecyclerView) f.getView().findViewById(R.id.recyclerView)).getAdapter();
        }
        PhotoAdapter2 list = stickers;
        waitFor(() -> list.getItemCount() == 2); // the tile, then the sticker
        assertEquals("60001", list.getItems().get(1).getStickerId());
        assertEquals(java.util.Collections.singletonList(list.getItems().get(1).getCsId()), used.getCsIds());

        collect.call().performClick();
        waitFor(() -> collect.call() != null && collect.call().getCurrentTextColor() == Color.parseColor("#9DA4AF"));
        assertEquals("0", entries.getItem(row).getDetail().get(0).getIsCollect());
        collection.pause().stop().restart().resume(); // the list reloads as it starts again
        waitFor(() -> list.getItemCount() == 1);
        assertEquals(1, list.getItemCount());

        rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.belribex_whitelist_iv_like).performClick();
        waitFor(() -> "Liked".equals(ShadowToast.getTextOfLatestToast())); // sticker/60001/like has counted it
        RecyclerView again = miasTimeline(feed).getChildFragmentManager().findFragmentByTag("ProfileTimelineFragment").getView().findViewById(R.id.rv_list);
        again.scrollToPosition(row);
        Callable<TextView> like = () -> again.findViewHolderForAdapterPosition(row) == null ? null : again.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.belribex_whitelist_textView6);
        waitFor(() -> like.call() != null);
        assertEquals("1", ((WorkDetailAdapter) again.getAdapter()).getItem(row).getDetail().get(0).getIsLike());
        assertEquals(Color.parseColor("#FF5D79"), like.call().getCurrentTextColor());
    }

    /** Mia's profile opened from the given screen on its timeline tab, once the timeline has arrived. */
    private static ProfileFragment miasTimeline(Activity from) throws Exception {
        ProfileFragment mia = profile(from, "10001");
        ((ViewGroup) mia.requireView().findViewById(R.id.tabLayout)).getChildAt(1).performClick();
        RecyclerView rows = mia.getChildFragmentManager().findFragmentByTag("ProfileTimelineFragment").getView().findViewById(R.id.rv_list);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        return mia;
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

    /** Mia comments on Leo's work and follows him; the work's card, opened from his Works grid, shows both: no Follow button, its comment counted. */
    @Test
    public void aWorkFromAnotherUsersGridShowsTheFollowAndItsComments() throws Exception {
        signIn(RuntimeEnvironment.getApplication(), "13800000001", "secret01");
        CommentFragment comments = WorkCommentTest.openComments("20002");
        WorkCommentTest.send(comments, "Nice poster");
        View tabs = comments.requireActivity().findViewById(R.id.tabLayout);
        waitFor(() -> texts(tabs).contains("1 Comments"));
        ProfileFragment leo = profile(comments.requireActivity(), "10002");
        TextView label = leo.requireView().findViewById(R.id.tv_follow_str);
        waitFor(() -> label.getText().length() > 0);
        leo.requireView().findViewById(R.id.ll_flow).performClick();
        waitFor(() -> label.getText().toString().equals("Following"));

        ProfileFragment again = profile(leo.requireActivity(), "10002"); // his profile opened again, his Works grid
        waitFor(() -> works(again, new ArrayList<>()).size() == 1);
        RecyclerView grid = ((ProfileWorkFragment) again.getChildFragmentManager().findFragmentByTag("ProfileWorkFragment")).getWorkListFragment().requireView().findViewById(R.id.rv_list);
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        UserWorkActivity work = Robolectric.buildActivity(UserWorkActivity.class, shadowOf(again.requireActivity()).getNextStartedActivityForResult().intent).setup().get();
        Fragment list = work.getSupportFragmentManager().findFragmentByTag(WorkListFragment.class.getName());
        waitFor(() -> list.getView() != null);
        View card = laidOut(list, 1200).getChildAt(0);
        assertEquals(View.GONE, card.findViewById(R.id.feed_follow).getVisibility());
        assertEquals("1", ((TextView) card.findViewById(R.id.feed_comment_count)).getText().toString());
        again.requireView().findViewById(R.id.ll_flow).performClick(); // unfollowed, as the other tests find him
        waitFor(() -> ((TextView) again.requireView().findViewById(R.id.tv_follow_str)).getText().toString().equals("Follow"));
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

    /** A follow from a feed card (the hot feed shows it) reaches the own profile tab, which shows the new Following count at once. */
    @Test
    public void aFollowFromAFeedCardCountsOnTheOwnProfile() throws Exception {
        signIn(RuntimeEnvironment.getApplication(), "13800000004", "secret04");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(3);
        View own = main.getSupportFragmentManager().findFragmentByTag("tab3").getView();
        waitFor(() -> texts(own).contains("Noah"));
        TextView following = own.findViewById(R.id.tv_follow_count);
        assertEquals("0", following.getText().toString());
        HotFeedFragment feed = host(new HotFeedFragment());
        feed.refreshFeed();
        waitFor(() -> !feed.mWorkAdapter.getValue().getItems().isEmpty());
        laidOut(feed, 1200).getChildAt(0).findViewById(R.id.feed_follow).performClick(); // Mia's work
        waitFor(() -> following.getText().toString().equals("1"));
        assertEquals("1", following.getText().toString());
    }

    /** The profile of that user, opened from the activity as the app opens it. */
    private static ProfileFragment profile(Activity from, String uid) {
        ProfileActivity.Companion.start(from, uid, null);
        ProfileActivity other = Robolectric.buildActivity(ProfileActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        return (ProfileFragment) other.getSupportFragmentManager().findFragmentByTag(ProfileFragment.class.getName());
    }

    /** Mia's own profile from the main screen's "我的" tab, once her works have arrived. */
    private static ProfileFragment ownProfile() throws Exception {
        signIn(RuntimeEnvironment.getApplication(), "13800000001", "secret01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(3);
        ProfileFragment own = (ProfileFragment) main.getSupportFragmentManager().findFragmentByTag("tab3");
        waitFor(() -> !works(own, new ArrayList<>()).isEmpty());
        return own;
    }

    /** The tids of the works the profile's works page lists. */
    private static List<String> works(ProfileFragment profile, List<String> tids) {
        ProfileWorkFragment works = (ProfileWorkFragment) profile.getChildFragmentManager().findFragmentByTag("ProfileWorkFragment");
        UserWorksFragment list = works == null || works.getView() == null ? null : works.getWorkListFragment();
        tids.clear();
        if (list != null) for (WorkBean w : list.getMProfileAdapter().getItems()) tids.add(w.getTid());
        return tids;
    }

    /** The user as the stand-in answers it now (GET user). */
    private static UserInfoResult user(Context context, String uid) throws Exception {
        AtomicReference<UserInfoResult> answer = new AtomicReference<>();
        ApiRequests.newGetRequest(context, "user").params("uid", uid).execute(new ApiCallback<ApiResult<UserInfoResult>>(ApiResult.class) {
            @Override public void onSuccess(ApiResult<UserInfoResult> result) { answer.set(result.getData()); }
        });
        waitFor(() -> answer.get() != null);
        return answer.get();
    }
}
