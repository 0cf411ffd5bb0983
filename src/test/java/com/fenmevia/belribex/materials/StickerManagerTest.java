package com.fenmevia.belribex.materials;

import static com.fenmevia.belribex.materials.MaterialsTestSupport.signIn;
import static com.fenmevia.belribex.materials.MaterialsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.StickerManagerActivity;
import com.fenmevia.belribex.entity.PhotoProduct;
import com.fenmevia.belribex.fragment.StickerListFragment;
import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J22 sticker manager: the signed-in user's own stickers under their name; its back button closes it. */
@RunWith(RobolectricTestRunner.class)
public class StickerManagerTest {
    @Test
    public void listsTheUsersOwnStickersAndClosesOnBack() throws Exception {
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
        signIn(RuntimeEnvironment.getApplication(), "13800000002", "secret02"); // uid 10002 made 80002 and 80003
        StickerManagerActivity manager = Robolectric.buildActivity(StickerManagerActivity.class).setup().get();
        RecyclerView list = manager.findViewById(R.id.i_);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(manager.getSupportFragmentManager().findFragmentByTag(StickerListFragment.class.getName()).isVisible());
        assertEquals("Leo", ((TextView) manager.findViewById(R.id.a48)).getText().toString()); // the author's header
        assertTrue(manager.findViewById(R.id.qa).isShown());
        assertEquals(System.getProperty(OkGo.SERVER_PROPERTY) + "images/sticker/80002.png",
                ((PhotoProduct) ((com.fenmevia.belribex.adapter.PhotoAdapter) list.getAdapter()).getItems().get(0)).getPhotoPath());

        manager.findViewById(R.id.iw).performClick();
        assertTrue(manager.isFinishing());
    }
}
