/*
 * Receives the category response requested by the fragment's loadCategories and hands the data of
 * any non-null result to showHomeData; the Type is passed to ApiCallback, and onAfter only
 * delegates to it.
 */
package com.fenmevia.belribex.fragment;

import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.BannerCategory;
import com.fenmevia.belribex.net.ApiCallback;

import java.lang.reflect.Type;

final class HomeDataCallback extends ApiCallback<ApiResult<BannerCategory>> {
    final OnlineFilterFragment fragment;

    HomeDataCallback(OnlineFilterFragment fragment, Type type) {
        super(type);
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(ApiResult<BannerCategory> filterApiResult) {
        if (filterApiResult != null) {
            fragment.showHomeData(filterApiResult.getData());
        }
    }

    @Override
    public final void onAfter() {
        super.onAfter();
    }
}
