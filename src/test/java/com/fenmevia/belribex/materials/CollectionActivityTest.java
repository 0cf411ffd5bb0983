package com.fenmevia.belribex.materials;

import static com.fenmevia.belribex.materials.MaterialsTestSupport.signIn;
import static com.fenmevia.belribex.materials.MaterialsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.fenmevia.belribex.CollectionActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.SelectPhotoActivity;
import com.fenmevia.belribex.StickerManagerActivity;
import com.fenmevia.belribex.adapter.PhotoAdapter2;
import com.fenmevia.belribex.adapter.WorkGridAdapter;
import com.fenmevia.belribex.edit.PhotoEditActivity;
import com.fenmevia.belribex.edit.entity.StickerInfo;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.CollectStickerResult;
import com.fenmevia.belribex.entity.MediaItem;
import com.fenmevia.belribex.fragment.CollectTemplateFragment;
import com.fenmevia.belribex.fragment.ConfirmDialogFragment2;
import com.fenmevia.belribex.fragment.StickerCollectionFragment;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.util.ApiRequests;
import com.fenmevia.belribex.util.UserSession;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/** J22 collections: a user's collected templates and stickers, in two tabs; only the owner gets the "my stickers" tile; what one collects from another's collection is listed in one's own and shown collected in theirs. */
@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {
    @Before
    public void startServer() throws Exception {
        UserSession.clearLoginInfo(); // a login of an earlier test stays in memory
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
    }

    @After
    public void closeScreens() {
        MaterialsTestSupport.closeHost(); // no answer of a test runs into the next one
    }

    /** Opens the collections of uid as CollectionActivity.start does. */
    private static CollectionActivity open(String uid) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CollectionActivity.Companion.start(from, uid);
        return Robolectric.buildActivity(CollectionActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static RecyclerView.Adapter<?> list(CollectionActivity activity, Class<? extends Fragment> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) return ((RecyclerView) fragment.getView().findViewById(R.id.recyclerView)).getAdapter();
        }
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    @Test
    public void theOwnerSeesTheCollectedTemplateAndStickerAfterTheManagerTile() throws Exception {
        signIn(RuntimeEnvironment.getApplication(), "13800000001", "secret01"); // uid 10001
        CollectionActivity activity = open("10001");
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.vpFragment)).getAdapter().getCount());

        WorkGridAdapter templates = (WorkGridAdapter) list(activity, CollectTemplateFragment.class);
        PhotoAdapter2 stickers = (PhotoAdapter2) list(activity, StickerCollectionFragment.class);
        waitFor(() -> templates.getItemCount() == 1 && stickers.getItemCount() == 2);
        assertEquals("20002", templates.getItems().get(0).getTid());
        assertEquals("", stickers.getItems().get(0).getCsId()); // the tile that opens the sticker manager
        assertEquals("80002", stickers.getItems().get(1).getStickerId());

        stickers.onItemClickListener.onItemClick(new android.view.View(activity), 0); // the tile
        assertEquals(StickerManagerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the template's detail offers to uncollect it; doing so takes it out of the owner's list
        templates.onItemClickListener.onItemClick(new android.view.View(activity), 0);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("@Leo", ((TextView) detail.findViewById(R.id.a48)).getText().toString());
        TextView collect = detail.findViewById(R.id.m0);
        assertEquals("取消收藏", collect.getText().toString());
        collect.performClick();
        waitFor(() -> templates.getItemCount() == 0);
        assertEquals("收藏", collect.getText().toString());
        assertEquals("Removed from your collection", toastText());
    }

    /** Leo collects Mia's collected sticker from her collection, then takes it back: his own collection follows at the stand-in. */
    @Test
    public void aStickerCollectedFromAnotherUsersCollectionIsKeptAndReleased() throws Exception {
        signIn(RuntimeEnvironment.getApplication(), "13800000002", "secret02"); // uid 10002
        CollectionActivity mias = open("10001");
        PhotoAdapter2 stickers = (PhotoAdapter2) list(mias, StickerCollectionFragment.class);
        waitFor(() -> stickers.getItemCount() == 1);
        stickers.onItemClickListener.onItemClick(new android.view.View(mias), 0);
        TextView collect = ShadowDialog.getLatestDialog().findViewById(R.id.m0);
        collect.performClick();
        waitFor(() -> "取消收藏".contentEquals(collect.getText()));
        assertEquals(1, ownStickers());
        assertEquals("Added to your collection", toastText());

        collect.performClick();
        waitFor(() -> "收藏".contentEquals(collect.getText()));
        assertEquals(0, ownStickers());
    }

    /** Leo collects the template and the sticker of Mia's collection: his own collection lists both with their pictures, their Use opens the editor with them, and hers shows them collected to him. */
    @Test
    public void whatLeoCollectsFromMiasCollectionIsListedInHisAndShownCollectedInHers() throws Exception {
        signIn(RuntimeEnvironment.getApplication(), "13800000002", "secret02"); // uid 10002
        CollectionActivity mias = open("10001");
        BaseRecyclerAdapter<?>[] hers = {(BaseRecyclerAdapter<?>) list(mias, CollectTemplateFragment.class), (BaseRecyclerAdapter<?>) list(mias, StickerCollectionFragment.class)};
        waitFor(() -> hers[0].getItemCount() == 1 && hers[1].getItemCount() == 1 && !((PhotoAdapter2) hers[1]).getItems().get(0).getCsId().isEmpty());
        for (BaseRecyclerAdapter<?> collected : hers) {
            collected.onItemClickListener.onItemClick(new android.view.View(mias), 0);
            TextView collect = ShadowDialog.getLatestDialog().findViewById(R.id.m0);
            collect.performClick();
            waitFor(() -> "取消收藏".contentEquals(collect.getText()));
            Fragment tip = mias.getSupportFragmentManager().findFragmentByTag(ConfirmDialogFragment2.class.getName());
            if (tip != null) tip.getView().findViewById(R.id.btn_ok).performClick(); // the tip of a first collect, closed
        }

        CollectionActivity his = open("10002");
        WorkGridAdapter templates = (WorkGridAdapter) list(his, CollectTemplateFragment.class);
        PhotoAdapter2 stickers = (PhotoAdapter2) list(his, StickerCollectionFragment.class);
        waitFor(() -> templates.getItemCount() == 1 && stickers.getItemCount() == 2);
        String images = System.getProperty(OkGo.SERVER_PROPERTY) + "images/";
        assertEquals(images + "work/20002_s.jpg", templates.getItems().get(0).getThumb()); // the collected work's picture
        assertEquals(images + "sticker/80002.png", stickers.getItems().get(1).getThumb());

        templates.onItemClickListener.onItemClick(new android.view.View(his), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.a5f).performClick(); // Use
        AtomicReference<Intent> editor = new AtomicReference<>();
        waitFor(() -> editor.updateAndGet(i -> i != null ? i : shadowOf(his).getNextStartedActivity()) != null);
        assertEquals(PhotoEditActivity.class.getName(), editor.get().getComponent().getClassName());
        assertTrue(new File(((MediaItem) editor.get().getParcelableExtra("data")).getZipPath()).length() > 0); // its template, downloaded
        stickers.onItemClickListener.onItemClick(new android.view.View(his), 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.a5f).performClick();
        Intent use = shadowOf(his).getNextStartedActivity();
        assertEquals(SelectPhotoActivity.class.getName(), use.getComponent().getClassName()); // a photo to put it on, then the editor
        assertEquals(images + "sticker/80002.png", ((StickerInfo) ((MediaItem) use.getParcelableExtra("data")).getAssetsBean()).getUrl());

        CollectionActivity again = open("10001");
        WorkGridAdapter herTemplates = (WorkGridAdapter) list(again, CollectTemplateFragment.class);
        PhotoAdapter2 herStickers = (PhotoAdapter2) list(again, StickerCollectionFragment.class);
        waitFor(() -> herTemplates.getItemCount() == 1 && herStickers.getItemCount() == 1 && !herStickers.getItems().get(0).getCsId().isEmpty());
        assertTrue(herTemplates.getItems().get(0).isCollect() && herStickers.getItems().get(0).isCollect());
    }

    /** The text of the collect toast (FavoriteToast) shown last. */
    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.a2x)).getText().toString();
    }

    /** How many stickers the stand-in keeps in Leo's (10002) collection. */
    private static int ownStickers() throws Exception {
        java.util.concurrent.atomic.AtomicReference<CollectStickerResult> answer = new java.util.concurrent.atomic.AtomicReference<>();
        ApiRequests.newGetRequest(RuntimeEnvironment.getApplication(), "collection/10002/sticker")
                .execute(new ApiCallback<ApiResult<CollectStickerResult>>(ApiResult.class) {
                    @Override public void onSuccess(ApiResult<CollectStickerResult> result) { answer.set(result.getData()); }
                });
        waitFor(() -> answer.get() != null);
        return answer.get().getList().size();
    }

    @Test
    public void anotherViewerSeesTheStickersWithoutTheManagerTile() throws Exception {
        CollectionActivity activity = open("10001");
        PhotoAdapter2 stickers = (PhotoAdapter2) list(activity, StickerCollectionFragment.class);
        waitFor(() -> stickers.getItemCount() == 1 && !stickers.getItems().get(0).getCsId().isEmpty());
        assertEquals("80002", stickers.getItems().get(0).getStickerId());
    }
}
