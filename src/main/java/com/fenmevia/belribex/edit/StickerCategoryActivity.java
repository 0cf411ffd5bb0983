package com.fenmevia.belribex.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belribex.commons.base.BaseActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.fragment.StickerFragment;

/**
 * The sticker shop (belribex://sticker/shop, missing from the first commit): StickerFragment over the
 * whole screen, with its detail pages in the same container; a chosen sticker opens its preview
 * (entry type 2), from which it is used on a photo. StickerFragment finishes this activity on exit.
 */
public class StickerCategoryActivity extends BaseActivity {
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, StickerCategoryActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_category);
        if (savedInstanceState == null) {
            addFragment(StickerFragment.newInstance(2), R.id.gy, 0, 0, StickerFragment.class.getName(), true);
        }
    }
}
