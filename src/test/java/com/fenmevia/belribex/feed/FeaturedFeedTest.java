package com.fenmevia.belribex.feed;

import static com.fenmevia.belribex.feed.FeedTestSupport.host;
import static com.fenmevia.belribex.feed.FeedTestSupport.laidOut;
import static com.fenmevia.belribex.feed.FeedTestSupport.signIn;
import static com.fenmevia.belribex.feed.FeedTestSupport.waitFor;
import static com.fenmevia.belribex.feed.FeedTestSupport.work;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.ResourceIds;
import com.fenmevia.belribex.ShareSheetActivity;
import com.fenmevia.belribex.adapter.FeedAdapter2;
import com.fenmevia.belribex.entity.WorkBean;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.fragment.FeaturedFragment;
import com.fenmevia.belribex.fragment.HotFeedFragment;
import com.fenmevia.belribex.fragment.FollowFragment;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.util.ApiRequests;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** J6: the featured feed shows the seeded works, and a tap on a work's heart is counted by the stand-in; the follow tab offers no Follow on followed users, no card on the viewer's own works; an own work is deleted. */
@RunWith(RobolectricTestRunner.class)
public class FeaturedFeedTest {
    @BeforeClass
    public static void startServer() throws Exception {
        FeedTestSupport.startServer();
    }

    @Test
    public void theFeedShowsTheSeededWorksAndALikeIsCounted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signIn(context, "13800000002", "secret02");
        FeaturedFragment feed = host(new FeaturedFragment());
        feed.refreshFeed(); // as MainTabFragment does when the page is shown
        FeedAdapter2 adapter = feed.mWorkAdapter.getValue();
        waitFor(() -> adapter.getItems().size() >= 3);
        List<String> descs = new ArrayList<>();
        for (WorkBean work : adapter.getItems()) descs.add(work.getDesc());
        assertTrue(descs.toString(), descs.contains("Sunny day sticker") && descs.contains("Poster for the weekend") && descs.contains("Cat collage"));

        int position = descs.indexOf("Sunny day sticker");
        RecyclerView list = feed.requireView().findViewById(ResourceIds.ViewIds.rvFeed);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View card = list.findViewHolderForAdapterPosition(position).itemView;
        for (int icon : new int[]{R.id.feed_like, R.id.feed_comment, R.id.feed_collect, R.id.feed_more}) {
            assertNotNull(((ImageView) card.findViewById(icon)).getDrawable()); // each control shows an image
        }
        card.findViewById(R.id.feed_like).performClick();

        assertEquals("4", adapter.getItems().get(position).getLikeCount()); // shown at once
        waitFor(() -> work(context, "20001").isLike() == 1);
        WorkBean counted = work(context, "20001");
        assertEquals(1, counted.isLike());
        assertEquals("4", counted.getLikeCount()); // 3 seeded + this like
    }

    /** A card's Follow (the hot feed shows it) goes once the stand-in takes the follow. */
    @Test
    public void aCardsFollowHidesItsFollowButton() throws Exception {
        signIn(RuntimeEnvironment.getApplication(), "13800000004", "secret04"); // Noah, who has no works of his own
        HotFeedFragment feed = host(new HotFeedFragment());
        feed.refreshFeed();
        FeedAdapter2 adapter = feed.mWorkAdapter.getValue();
        waitFor(() -> !adapter.getItems().isEmpty());
        RecyclerView list = laidOut(feed, 1200);
        View follow = list.getChildAt(0).findViewById(R.id.feed_follow);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        waitFor(() -> adapter.getItems().get(0).isSelectFocus() == 1);
        list.layout(0, 0, 720, 1200);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.feed_follow).getVisibility());
    }

    /** The viewer's own cards offer no Follow (a tap would follow herself); the others' cards do. */
    @Test
    public void ownCardsOfferNoFollow() throws Exception {
        signIn(RuntimeEnvironment.getApplication(), "13800000001", "secret01"); // Mia
        HotFeedFragment feed = host(new HotFeedFragment());
        feed.refreshFeed();
        FeedAdapter2 adapter = feed.mWorkAdapter.getValue();
        waitFor(() -> !adapter.getItems().isEmpty()); // her 20001 (unless deleted) and 20003, Leo's 20002
        RecyclerView list = laidOut(feed, 4000);
        for (int i = 0; i < adapter.getItems().size(); i++) {
            int shown = "10001".equals(adapter.getItems().get(i).getUid()) ? View.GONE : View.VISIBLE;
            assertEquals(shown, list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.feed_follow).getVisibility());
        }
    }

    /** Save on a card's share sheet: the work's picture, served by the stand-in, lands in the album. */
    @Test
    public void savingAWorksPictureWritesItToTheAlbum() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        useTheFirstCardsSheet("13800000002", "secret02", R.id.tvSave);

        File album = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES); // the public folder galleries list
        waitFor(() -> album.list().length > 0);
        waitFor(() -> ShadowToast.shownToastCount() > 0); // the save has ended: its toast is not left for the next test
        assertEquals(1, album.list().length);
        assertTrue(BitmapFactory.decodeFile(album.listFiles()[0].getPath()) != null);
    }

    /** Save with storage refused: the dialog that tells of it names its two buttons, and Cancel leaves it. */
    @Test
    public void aRefusedStoragePermissionCanBeLeft() throws Exception {
        Activity activity = useTheFirstCardsSheet("13800000002", "secret02", R.id.tvSave).requireActivity();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Go to settings", ((TextView) dialog.findViewById(R.id.a4f)).getText().toString());
        assertEquals("Cancel", ((TextView) dialog.findViewById(R.id.a2m)).getText().toString());
        dialog.findViewById(R.id.a2m).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Signed in, taps a button of the share sheet of the featured feed's first card, and hands the sheet's result back. */
    private static FeaturedFragment useTheFirstCardsSheet(String phone, String password, int button) throws Exception {
        signIn(RuntimeEnvironment.getApplication(), phone, password);
        FeaturedFragment feed = host(new FeaturedFragment());
        feed.refreshFeed();
        waitFor(() -> !feed.mWorkAdapter.getValue().getItems().isEmpty());
        RecyclerView list = laidOut(feed, 1200);
        list.getChildAt(0).findViewById(R.id.feed_more).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(feed.requireActivity()).getNextStartedActivityForResult();
        ShareSheetActivity sheet = Robolectric.buildActivity(ShareSheetActivity.class, opened.intent).setup().get();
        sheet.findViewById(button).performClick();
        shadowOf(feed.requireActivity()).receiveResult(opened.intent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        return feed;
    }

    /** The follow tab lists the works of the users one follows, and offers no Follow on them. */
    @Test
    public void theFollowTabOffersNoFollowOnTheUsersItLists() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signIn(context, "13800000002", "secret02");
        AtomicBoolean followed = new AtomicBoolean(); // Leo follows Mia
        ApiRequests.newPutRequest(context, "follow/10001").execute(new ApiCallback<ApiResult<Object>>(ApiResult.class) {
            @Override public void onSuccess(ApiResult<Object> result) { followed.set(true); }
        });
        waitFor(followed::get);
        FollowFragment feed = host(new FollowFragment());
        feed.refreshFeed();
        waitFor(() -> feed.mWorkAdapter.getValue().getItems().size() == 2); // her works 20001 and 20003
        RecyclerView list = laidOut(feed, 4000);
        for (int i = 0; i < 2; i++) assertEquals(View.GONE, list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.feed_follow).getVisibility());
    }

    /** Delete on the share sheet of one's own work: the stand-in's answer is shown. */
    @Test
    public void deletingAnOwnWorkShowsTheAnswer() throws Exception {
        useTheFirstCardsSheet("13800000001", "secret01", R.id.tvDelete); // Mia, whose work comes first
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Work deleted", ShadowToast.getTextOfLatestToast());
    }

    /** A tap on a video work's picture plays the seed's video inline: the player gets its address, and the cover gives way once it starts. */
    @Test
    public void tappingAVideoWorkPlaysItInline() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        FeaturedFragment feed = host(new FeaturedFragment());
        feed.refreshFeed();
        FeedAdapter2 adapter = feed.mWorkAdapter.getValue();
        waitFor(() -> adapter.getItems().size() >= 3);
        int position = 0;
        while (TextUtils.isEmpty(adapter.getItems().get(position).getVideourl())) position++;
        DataSource video = DataSource.toDataSource(adapter.getItems().get(position).getVideourl());
        ShadowMediaPlayer.addMediaInfo(video, new ShadowMediaPlayer.MediaInfo(1000, 0));
        RecyclerView list = laidOut(feed, 4000);
        View card = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(View.VISIBLE, card.findViewById(R.id.nt).getVisibility()); // the cover over the player

        card.findViewById(R.id.feed_image).performClick();
        waitFor(() -> card.findViewById(R.id.nt).getVisibility() == View.GONE);
        assertEquals(video, players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(View.GONE, card.findViewById(R.id.nt).getVisibility());
    }
}
