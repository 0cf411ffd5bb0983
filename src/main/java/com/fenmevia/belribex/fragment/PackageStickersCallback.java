/*
 * Handles the sticker-package list response for a StickerFragment. A successful result refreshes
 * the stored red-dot markers for the returned packages and then shows them. Errors show a status
 * toast while the activity is still open. When onAfter runs, the swipe-refresh spinner is stopped
 * one second later. Results and the spinner reset are acted on only while the fragment's current
 * tag still equals its package tag.
 */
package com.fenmevia.belribex.fragment;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.StickerZip;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.util.AppDataStore;
import com.fenmevia.belribex.widget.ToastHelper;

import java.lang.reflect.Type;
import java.util.List;

public final class PackageStickersCallback extends ApiCallback {
    final StickerFragment fragment;

    public PackageStickersCallback(StickerFragment fragment, Type type) {
        super(type);
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(Object object) {
        ApiResult result = (ApiResult) object;
        FragmentActivity activity = fragment.getActivity();
        // The result is dropped when the user has left the package tab during the request, or when
        // the activity is finishing or destroyed, so a stale list is not drawn over another tab.
        if (result != null && fragment.currentTag.equals(fragment.packageTag)
                && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            List<StickerZip> stickerZips = result.getDataList();
            AppDataStore.Companion.refreshRedDots(fragment.getActivity(), stickerZips);
            fragment.showPackageList(stickerZips);
        }
    }

    @Override
    public final void onError(com.lzy.okgo.model.Response error) {
        super.onError(error);
        Activity activity = fragment.getActivity();
        if ((activity != null) && (!activity.isFinishing())) {
            ToastHelper.showStatusToast(activity);
        }
    }

    @Override
    public final void onAfter() {
        super.onAfter();
        if (this.fragment.getActivity() != null) {
            if (this.fragment.currentTag.equals(this.fragment.packageTag)) {
                new Handler().postDelayed(new PackageStickersRefreshTask(this), 1000L);
            }
        }
    }
}
