package com.fenmevia.belribex.materials;

import static com.fenmevia.belribex.materials.MaterialsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.fenmevia.belribex.R;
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

/** J22 sticker shop (belribex://sticker/shop): a chosen sticker is previewed, and "use" takes it to the photo picker. */
@RunWith(RobolectricTestRunner.class)
public class StickerShopTest {
    @Test
    public void aChosenStickerIsPreviewedAndUsedOnAPhoto() throws Exception {
        UserSession.clearLoginInfo();
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
        StickerCategoryActivity shop = Robolectric.buildActivity(StickerCategoryActivity.class).setup().get();
        waitFor(() -> shop.findViewById(R.id.fi) != null); // the picker is added by a posted transaction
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
