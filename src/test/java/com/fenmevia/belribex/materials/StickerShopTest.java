package com.fenmevia.belribex.materials;

import static com.fenmevia.belribex.materials.MaterialsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.RouterActivity;
import com.fenmevia.belribex.adapter.LabelAdapter2;
import com.fenmevia.belribex.entity.Tag;
import com.fenmevia.belribex.fragment.StickerFragment;
import com.fenmevia.belribex.SelectPhotoActivity;
import com.fenmevia.belribex.adapter.PhotoAdapter;
import com.fenmevia.belribex.edit.StickerCategoryActivity;
import com.fenmevia.belribex.edit.entity.AssetsBean;
import com.fenmevia.belribex.entity.MediaItem;
import com.fenmevia.belribex.util.UserSession;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J22 sticker shop (belribex://sticker/shop, as the create tab opens it): the picker shows its tabs and packages; a chosen sticker is previewed, and "use" takes it to the photo picker. */
@RunWith(RobolectricTestRunner.class)
public class StickerShopTest {
    @Test
    public void aChosenStickerIsPreviewedAndUsedOnAPhoto() throws Exception {
        UserSession.clearLoginInfo();
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
        Activity createTab = Robolectric.buildActivity(Activity.class).setup().get();
        RouterActivity.launchWithDefaultAdType(createTab, "belribex://sticker/shop");
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, shadowOf(createTab).getNextStartedActivity()).setup().get();
        StickerCategoryActivity shop = Robolectric.buildActivity(StickerCategoryActivity.class, shadowOf(router).getNextStartedActivity()).setup().get();
        assertTrue(shop.getSupportFragmentManager().findFragmentByTag(StickerFragment.class.getName()).isVisible());
        RecyclerView tags = shop.findViewById(R.id.wn), packages = shop.findViewById(R.id.w1);
        waitFor(() -> tags.getAdapter().getItemCount() == 5 && packages.getChildCount() == 2);
        assertEquals("Mine", ((Tag) ((LabelAdapter2) tags.getAdapter()).getItems().get(0)).getName());
        assertEquals("Hot", ((Tag) ((LabelAdapter2) tags.getAdapter()).getItems().get(1)).getName());
        assertTrue(packages.getChildAt(0).getHeight() > 0);

        EditText search = shop.findViewById(R.id.fi);
        search.setText("summer");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        PhotoAdapter results = (PhotoAdapter) ((RecyclerView) shop.findViewById(R.id.i_)).getAdapter();
        waitFor(() -> results.getItemCount() > 0);

        results.onItemClickListener.onItemClick(null, 0);
        Dialog preview = ShadowDialog.getLatestDialog();
        preview.findViewById(R.id.a5f).performClick();

        Intent use = shadowOf(shop).getNextStartedActivity();
        assertEquals(SelectPhotoActivity.class.getName(), use.getComponent().getClassName());
        AssetsBean sticker = (AssetsBean) ((MediaItem) use.getParcelableExtra("data")).getAssetsBean();
        assertEquals(System.getProperty(OkGo.SERVER_PROPERTY) + "images/sticker/80002.png", sticker.getUrl());
        assertEquals("1", sticker.getResourceType());
    }
}
