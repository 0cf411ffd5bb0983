/*
 * Receives the decoration home response for DecorationHomePageActivity: a result with non-null
 * data goes to showHomeInfo, and when onAfter runs, a DecorationHomeRefreshStopper is posted to
 * stop the refresh spinner 500 ms later.
 */
package com.fenmevia.belribex.decoration;

import android.os.Handler;

import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.VipHomeInfo;
import com.fenmevia.belribex.net.ApiCallback;

import java.lang.reflect.Type;

final class DecorationHomeCallback extends ApiCallback<ApiResult<VipHomeInfo>> {
    final DecorationHomePageActivity activity;

    DecorationHomeCallback(DecorationHomePageActivity activity, Type type) {
        super(type);
        this.activity = activity;
    }

    @Override
    public final void onSuccess(ApiResult<VipHomeInfo> apiResult) {
        if(apiResult != null && apiResult.getData() != null) {
            this.activity.showHomeInfo(apiResult.getData());
        }
    }

    @Override
    public final void onAfter() {
        super.onAfter();
        // No stopper is posted when the activity has no refresh layout, since the stopper calls it
        // directly.
        if (this.activity.refreshLayout != null) {
            new Handler().postDelayed(new DecorationHomeRefreshStopper(this), 500);
        }
    }
}
