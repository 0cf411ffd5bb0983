package com.fenmevia.belribex.materials;

import static com.fenmevia.belribex.materials.MaterialsTestSupport.host;
import static com.fenmevia.belribex.materials.MaterialsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.fenmevia.belribex.LoginActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.WebActivity;
import com.fenmevia.belribex.adapter.ImageGridAdapter;
import com.fenmevia.belribex.adapter.LabelAdapter2;
import com.fenmevia.belribex.adapter.NestedGridAdapter;
import com.fenmevia.belribex.adapter.PhotoAdapter;
import com.fenmevia.belribex.adapter.StickerAdapter3;
import com.fenmevia.belribex.adapter.TagPagerAdapter;
import com.fenmevia.belribex.entity.PhotoProduct;
import com.fenmevia.belribex.fragment.StickerFragment;
import com.fenmevia.belribex.util.UserSession;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** J22 sticker picker: its tabs show the stand-in's packages and categories; a search finds stickers and a chosen one is sent to the editor. */
@RunWith(RobolectricTestRunner.class)
public class StickerPickerTest {
    private FragmentActivity activity;
    private StickerFragment picker;

    @Before
    public void openPicker() throws Exception {
        UserSession.clearLoginInfo(); // a login of an earlier test stays in memory
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
        picker = StickerFragment.newInstance(1); // entry type 1: the editor's picker
        activity = host(picker);
    }

    @After
    public void closePicker() {
        MaterialsTestSupport.closeHost(); // the picker's requests and layouts end with the test
    }

    @Test
    public void thePackageTabListsTheServedPackagesAfterTheBuiltInTabs() throws Exception {
        waitFor(() -> picker.packageAdapter.getItemCount() == 2);
        assertEquals("50001", picker.packageAdapter.getItems().get(0).getStsId());
        assertEquals("50001", picker.packageAdapter.selectedStsId); // the first package opens
        assertNotNull(picker.stickerRecyclerView.getAdapter());

        LabelAdapter2 tabs = (LabelAdapter2) ((RecyclerView) activity.findViewById(R.id.wn)).getAdapter();
        waitFor(() -> tabs.getItemCount() == 5); // mine, hot, packages + the two served categories
        assertEquals(StickerFragment.MINE_TAG, ((com.fenmevia.belribex.entity.Tag) tabs.getItems().get(0)).getTagId());
        assertEquals("88101", ((com.fenmevia.belribex.entity.Tag) tabs.getItems().get(3)).getTagId());
    }

    @Test
    public void aSearchListsTheMatchesAndAChosenOneIsBroadcastToTheEditor() throws Exception {
        EditText search = activity.findViewById(R.id.fi);
        search.setText("cat");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        PhotoAdapter results = (PhotoAdapter) ((RecyclerView) activity.findViewById(R.id.i_)).getAdapter();
        waitFor(() -> results.getItemCount() > 0);
        List<PhotoProduct> found = results.getItems();
        assertEquals(2, found.size()); // "cat kitty" and "black cat", not "summer sun beach"
        assertEquals(System.getProperty(OkGo.SERVER_PROPERTY) + "images/sticker/80001.png", found.get(0).getPhotoPath());

        results.onItemClickListener.onItemClick(null, 0);
        Application app = RuntimeEnvironment.getApplication();
        Intent used = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("cutpaststicker.android.USER_ACTION".equals(sent.getAction())) used = sent;
        }
        assertNotNull(used);
        assertEquals(System.getProperty(OkGo.SERVER_PROPERTY) + "images/sticker/80001.png", used.getStringExtra("stickerUrl"));
        assertEquals("80001", used.getStringExtra("stickerId"));
    }

    @Test
    public void myStickersAskAnAnonymousUserToLogInFirst() throws Exception {
        RecyclerView tabs = activity.findViewById(R.id.wn);
        waitFor(() -> picker.packageAdapter.getItemCount() == 2 && tabs.findViewHolderForAdapterPosition(0) != null);
        tabs.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // the package tab stays open
        assertSame(picker.packageAdapter, ((RecyclerView) activity.findViewById(R.id.w1)).getAdapter());
    }

    @Test
    public void theHotMineAndCategoryTabsListTheirStickers() throws Exception {
        MaterialsTestSupport.signIn(RuntimeEnvironment.getApplication(), "13800000001", "secret01"); // uid 10001
        RecyclerView tabs = activity.findViewById(R.id.wn);
        waitFor(() -> tabs.getAdapter().getItemCount() == 5 && tabs.findViewHolderForAdapterPosition(3) != null);

        tabs.findViewHolderForAdapterPosition(1).itemView.performClick(); // hot
        waitFor(() -> picker.stickerRecyclerView.getAdapter() instanceof StickerAdapter3);
        assertEquals(3, picker.stickerRecyclerView.getAdapter().getItemCount());

        tabs.findViewHolderForAdapterPosition(0).itemView.performClick(); // mine: the add tile, then the collected sticker
        waitFor(() -> picker.stickerRecyclerView.getAdapter() instanceof ImageGridAdapter);
        ImageGridAdapter mine = (ImageGridAdapter) picker.stickerRecyclerView.getAdapter();
        assertEquals(2, mine.getItemCount());
        assertEquals(System.getProperty(OkGo.SERVER_PROPERTY) + "images/sticker/80002.png", ((PhotoProduct) mine.getItems().get(1)).getPhotoPath());

        tabs.findViewHolderForAdapterPosition(3).itemView.performClick(); // the served category 88101
        waitFor(() -> picker.stickerRecyclerView.getAdapter() instanceof TagPagerAdapter);
        assertEquals(1, picker.stickerRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void aLockedVipPackageOpensItsPageInsteadOfGivingTheSticker() throws Exception {
        waitFor(() -> picker.packageAdapter.getItemCount() == 2);
        picker.packageAdapter.onItemClickListener.onItemClick(null, 1); // "Cat pack": stype 2, locked, no VIP
        NestedGridAdapter detail = (NestedGridAdapter) picker.stickerRecyclerView.getAdapter();
        PhotoProduct sticker = (PhotoProduct) ((List<?>) detail.getItems().get(2)).get(0);
        assertEquals("50002", sticker.getStsId());

        detail.listener.onItemClick(sticker);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertNotEquals("cutpaststicker.android.USER_ACTION", sent.getAction());
        }
    }
}
