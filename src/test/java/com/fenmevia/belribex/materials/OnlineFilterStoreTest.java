package com.fenmevia.belribex.materials;

import static com.fenmevia.belribex.materials.MaterialsTestSupport.host;
import static com.fenmevia.belribex.materials.MaterialsTestSupport.signIn;
import static com.fenmevia.belribex.materials.MaterialsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belribex.commons.util.CryptoUtils;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.RouterActivity;
import com.fenmevia.belribex.adapter.FilterGroupAdapter;
import com.fenmevia.belribex.edit.FilterManageActivity;
import com.fenmevia.belribex.entity.FilterListResult;
import com.fenmevia.belribex.edit.cache.FilterStore;
import com.fenmevia.belribex.edit.entity.FilterCategory;
import com.fenmevia.belribex.edit.entity.FilterItem;
import com.fenmevia.belribex.decoration.DecorationHomePageActivity;
import com.fenmevia.belribex.fragment.OnlineFilterFragment;
import com.fenmevia.belribex.util.CacheDirs;
import com.fenmevia.belribex.util.FilterManager;
import com.fenmevia.belribex.util.UserSession;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** J23 filter store: a free filter pack downloads into the filter folder as <md5>.wf; the paid one stays behind the VIP gate. */
@RunWith(RobolectricTestRunner.class)
public class OnlineFilterStoreTest {
    private static final String FREE_MD5 = "74e2d0428b314900dc142bfbde8d9994", PAID_MD5 = "e695679b0aa9e7065c8c7795ae51358f";
    private final Application app = RuntimeEnvironment.getApplication();
    private FragmentActivity activity;
    private OnlineFilterFragment store;
    private RecyclerView packs;

    @Before
    public void startServer() throws Exception {
        UserSession.clearLoginInfo(); // a login of an earlier test stays in memory
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
    }

    @After
    public void closeScreens() {
        MaterialsTestSupport.closeHost(); // no answer of a test runs into the next one
    }

    /** Opens the store on a photo (as the camera's filter panel does) and waits for the first category's two packs (free "Warm", paid "Cool"). */
    private void openStore() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        store = OnlineFilterFragment.newInstance(photo.getPath());
        activity = host(store);
        packs = activity.findViewById(R.id.w2);
        waitFor(() -> packs.getAdapter().getItemCount() == 2 && packs.findViewHolderForAdapterPosition(1) != null);
        assertTrue(packs.findViewHolderForAdapterPosition(0).itemView.getHeight() > 0);
    }

    private void tapDownload(int position) {
        packs.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.a5l).performClick();
    }

    @Test
    public void aFreePackDownloadsItsFilterFile() throws Exception {
        signIn(app, "13800000001", "secret01");
        openStore();
        tapDownload(0);
        File filter = new File(CacheDirs.filterDir(app), FREE_MD5 + ".wf");
        waitFor(filter::exists);
        waitFor(() -> store.pendingRefresh);
        assertEquals(FREE_MD5, CryptoUtils.md5File(filter));
        assertTrue(FilterManager.isFilterDownloaded(app, FREE_MD5));
        waitFor(() -> "Downloaded".equals(packButton(0))); // the pack's filters are on the device
        assertEquals("Downloaded", packButton(0));
    }

    /** A pack of two filters whose last one is on the device but the first is not still offers the download. */
    @Test
    public void aPackWithAFilterStillMissingOffersTheDownload() throws Exception {
        signIn(app, "13800000001", "secret01");
        openStore();
        File paid = new File(CacheDirs.filterDir(app), PAID_MD5 + ".wf");
        new FileOutputStream(paid).close();
        FilterGroupAdapter adapter = (FilterGroupAdapter) packs.getAdapter();
        FilterListResult warm = adapter.getItem(0);
        adapter.setItems(java.util.Collections.singletonList(new FilterListResult(warm.getName(), warm.getFree(), warm.getDesc(),
                java.util.Arrays.asList(warm.getFilter().get(0), adapter.getItem(1).getFilter().get(0)))), true);
        waitFor(() -> packs.findViewHolderForAdapterPosition(0) != null && adapter.getItemCount() == 1);
        String button = packButton(0);
        paid.delete(); // the filter folder outlives the test
        assertEquals(app.getString(R.string.dt), button);
    }

    private String packButton(int position) {
        return ((TextView) packs.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.a5l)).getText().toString();
    }

    /** Opened from the decoration page the store has no photo: it previews on the bundled 原图.png, and a downloaded filter joins the banner. */
    @Test
    public void theDecorationPagesStoreListsADownloadedFilterOnTheDefaultPreview() throws Exception {
        signIn(app, "13800000001", "secret01");
        DecorationHomePageActivity page = Robolectric.buildActivity(DecorationHomePageActivity.class).setup().get();
        page.adapter.listener.onVipClick();
        shadowOf(Looper.getMainLooper()).idle();
        packs = page.filterFragment.getView().findViewById(R.id.w2);
        waitFor(() -> packs.getAdapter().getItemCount() == 2 && packs.findViewHolderForAdapterPosition(0) != null);
        tapDownload(0);
        RecyclerView banner = page.filterFragment.getView().findViewById(R.id.w3);
        waitFor(() -> banner.getAdapter().getItemCount() > 0);
        assertEquals(1, banner.getAdapter().getItemCount());
    }

    @Test
    public void thePaidPackSendsANonVipUserToPayment() throws Exception {
        signIn(app, "13800000001", "secret01"); // not VIP in the seed
        openStore();
        tapDownload(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.fenmevia.belribex.payment.PaymentActivity", next.getComponent().getClassName());
        Thread.sleep(200);
        assertFalse(FilterManager.isFilterDownloaded(app, PAID_MD5));
    }

    @Test
    public void anAnonymousUserGetsTheNoticeAndNothingDownloads() throws Exception {
        openStore();
        tapDownload(0);
        assertEquals(app.getString(R.string.gh), ShadowToast.getTextOfLatestToast());
        assertFalse(FilterManager.isFilterDownloaded(app, FREE_MD5));
    }

    /** J23 filter management (belribex://filter/filterManager): a downloaded category is listed with its filter, then the built-in one of c/c.json; hiding it and "done" keep that. */
    @Test
    public void theFilterManagerListsADownloadedCategoryAndKeepsItHidden() throws Exception {
        File wf = new File(CacheDirs.filterDir(app), FREE_MD5 + ".wf");
        new FileOutputStream(wf).close();
        FilterItem warm = new FilterItem();
        warm.setFilterId("f1");
        warm.setName("Warm 1");
        warm.setFilterPath(wf.getPath());
        FilterCategory category = new FilterCategory();
        category.setCategoryId("c1");
        category.setName("Warm tones");
        category.setLabelColor("#FF8A65");
        category.setFilterList(new java.util.ArrayList<>(java.util.Collections.singletonList(warm)));
        FilterStore.addCategoryToTop(app, category);

        RouterActivity router = Robolectric.buildActivity(RouterActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("belribex://filter/filterManager"))).setup().get();
        FilterManageActivity manager = Robolectric.buildActivity(FilterManageActivity.class, shadowOf(router).getNextStartedActivity()).setup().get();
        RecyclerView list = manager.findViewById(R.id.vq);
        waitFor(() -> { // the list is read on a thread and shown 200 ms later
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return list.getAdapter().getItemCount() == 4 && list.findViewHolderForAdapterPosition(3) != null;
        });
        assertEquals("Warm tones", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.a3m)).getText().toString());
        assertEquals("Warm 1", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.a3d)).getText().toString());
        assertEquals("Basic", ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.a3m)).getText().toString());
        assertEquals("Soft", ((TextView) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.a3d)).getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.a54).performClick(); // hide the category
        manager.findViewById(R.id.wq).performClick();
        assertEquals(java.util.Collections.singletonList("c1"), FilterStore.loadHiddenCategories(app));
        assertTrue(manager.isFinishing());
    }
}
