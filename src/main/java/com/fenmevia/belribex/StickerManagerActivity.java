package com.fenmevia.belribex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belribex.commons.base.BaseActivity;
import com.fenmevia.belribex.entity.PhotoProduct;
import com.fenmevia.belribex.fragment.StickerListFragment;
import com.fenmevia.belribex.util.UserSession;

/**
 * The signed-in user's own stickers (missing from the first commit; reached from the first tile of
 * "my stickers" in StickerFragment and of the own collection in StickerCollectionFragment): the
 * user's StickerListFragment over the whole screen; its back button closes the screen.
 */
public class StickerManagerActivity extends BaseActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, StickerManagerActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_category);
        StickerListFragment fragment = StickerListFragment.newInstance(UserSession.getUid(this));
        fragment.setListener(new StickerListFragment.Listener() {
            @Override
            public void onBackClicked() {
                finish();
            }

            @Override
            public void onStickerSelected(PhotoProduct sticker) {
            }
        });
        addFragment(fragment, R.id.gy, 0, 0, StickerListFragment.class.getName(), true);
    }
}
