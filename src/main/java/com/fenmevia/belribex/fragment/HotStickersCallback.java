/*
 * Receives the hot-sticker response for a StickerFragment and passes its data list to
 * handleHotStickers when the result is non-null. When onAfter runs, it posts
 * HotStickersRefreshTask one second later to stop the fragment's swipe-refresh spinner.
 */
package com.fenmevia.belribex.fragment;

import android.os.Handler;

import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.net.ApiCallback;

import java.lang.reflect.Type;
import java.util.List;

final class HotStickersCallback extends ApiCallback {
    final StickerFragment fragment;

    HotStickersCallback(StickerFragment fragment, Type type) {
        super(type);
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(Object object) {
        ApiResult result = (ApiResult) object;
        if (result != null) {
            List dataList = result.getDataList();
            this.fragment.handleHotStickers(dataList);
        }
    }

    @Override
    public final void onAfter() {
        super.onAfter();
        // This is skipped once the fragment is detached, because the task reaches into the
        // fragment's views; new Handler() posts on the calling thread's looper.
        if (this.fragment.getActivity() != null) {
            new Handler().postDelayed(new HotStickersRefreshTask(this), 1000L);
        }
    }
}
