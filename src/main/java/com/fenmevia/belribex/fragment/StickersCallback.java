/*
 * Receives the sticker tag list for a StickerFragment and passes its data list to showTagList when
 * the result is non-null. When onAfter runs and the fragment is still attached, it posts
 * StickersRefreshTask one second later to stop the swipe-refresh spinner.
 */
package com.fenmevia.belribex.fragment;

import android.os.Handler;

import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.net.ApiCallback;

import java.lang.reflect.Type;

final class StickersCallback extends ApiCallback {
    final StickerFragment fragment;

    StickersCallback(StickerFragment fragment, Type type) {
        super(type);
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(Object object) {
        ApiResult result = (ApiResult) object;
        if (result != null) {
            this.fragment.showTagList(result.getDataList());
        }
    }

    @Override
    public final void onAfter() {
        super.onAfter();
        if (this.fragment.getActivity() != null) {
            new Handler().postDelayed(new StickersRefreshTask(this), 1000L);
        }
    }
}
