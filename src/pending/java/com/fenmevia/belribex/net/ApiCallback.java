package com.fenmevia.belribex.net;

import android.text.TextUtils;

import com.a.a.i.e;
import com.a.a.j.a.d_2;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.base.LoadingView;
import com.fenmevia.belribex.entity.ApiResult;

import java.lang.reflect.Type;

/**
 * API Callback
 */
public abstract class ApiCallback<T> extends ResponseConverter<T> {
    /**
     * Null means no loading view and no error toasts for this callback.
     */
    private LoadingView listener = null;

    public ApiCallback(Type type) {
        super(type);
    }

    public ApiCallback(Type type, LoadingView listener) {
        super(type);
        this.listener = listener;
    }

    /**
     * If show loading view when start call.
     * @return true will show loading view; otherwise, ignore it.
     */
    public boolean isLoadingEnabled() {
        return true;
    }

    /**
     * The superclass runs first, then the loading view is shown if a listener was given.
     */
    @Override
    public void ʻ(d_2<T, ? extends d_2> request) {
        super.ʻ(request);
        if (listener != null && isLoadingEnabled()) {
            listener.showLoading();
        }
    }

    /**
     * This method must be final.
     */
    @Override
    public final void ʼ(e<T> response) {
        ApiResult apiResult = (ApiResult) response.ʻ;
        // With no parsed result, an error response is built and sent to the error path instead of
        // onSuccess.
        if (apiResult == null) {
            ʻ(buildErrorResponse());
            return;
        }

        T data = response.ʻ;
        String code = apiResult.getCode();
        // A null code or any code other than "1" goes to the error path, not onSuccess.
        if (code != null && code.equals("1")) {
            // If success
            onSuccess(data);
        } else {
            // If code is not "1", report it as an error
            ʻ(response);
        }
    }

    /**
     * Common way to build an error response.
     */
    private static <T> e<T> buildErrorResponse() {
        e<T> response = new e<>();
        ApiResult<T> apiResult = new ApiResult<>();
        BelribexApplication application = BelribexApplication.getThisApp();
        apiResult.setMsg(application.getString(R.string.ge));
        response.ʻ = (T)apiResult;
        return response;
    }

    /**
     * When there is a listener, it picks the toast text in this order: the result's message, then
     * the non-empty nested message on the response, then a string chosen by network availability.
     */
    @Override
    public void ʻ(e<T> response) {
        super.ʻ(response);
        if (listener != null) {
            // Show a toast to inform user.
            ApiResult apiResult = (ApiResult) response.ʻ;
            if (apiResult == null) {
                if (TextUtils.isEmpty(response.ʾ == null ? null : response.ʾ.ʾ)) {
                    if (!BelribexApplication.isNetworkAvailable()) {
                        BelribexApplication application = BelribexApplication.getThisApp();
                        listener.showToast(application.getString(R.string.gh));
                    } else {
                        BelribexApplication application = BelribexApplication.getThisApp();
                        listener.showToast(application.getString(R.string.ge));
                    }
                } else {
                    listener.showToast(response.ʾ != null ? response.ʾ.ʾ : null);
                }
            } else {
                listener.showToast(apiResult.getMsg());
            }
        }
    }

    /**
     * Dismisses the loading view under the same condition used to show it.
     */
    @Override
    public void ʻ() {
        super.ʻ();
        if (listener != null && isLoadingEnabled()) {
            listener.dismissLoading();
        }
    }

    /**
     * The callback on success.
     */
    public abstract void onSuccess(T result);
}
