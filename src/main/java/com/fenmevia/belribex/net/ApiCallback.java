/*
 * Sends each parsed API answer down one of two paths by the code inside its ApiResult body: code
 * "1" goes to the abstract onSuccess(T), and any other code or a null body goes to onError. The
 * optional LoadingView2 listener gets showLoading in onStart and dismissLoading in onFinish, both
 * only when isLoadingEnabled() is true. In onError it gets a toast text, picked from the body
 * message, the raw HTTP message or one of two string resources. T has to be an ApiResult type,
 * because the body is cast to ApiResult.
 */
package com.fenmevia.belribex.net;

import android.text.TextUtils;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.base.LoadingView2;
import com.fenmevia.belribex.entity.ApiResult;

import java.lang.reflect.Type;

/**
 * API Callback
 */
public abstract class ApiCallback<T> extends ResponseConverter<T> {
    /**
     * When null, no loading view is shown and no toast is raised on errors.
     */
    private LoadingView2 listener = null;

    public ApiCallback(Type type) {
        super(type);
    }

    public ApiCallback(Type type, LoadingView2 listener) {
        super(type);
        this.listener = listener;
    }

    /**
     * If show loading view when start call.
     * @return true will show loading view; otherwise, ignore it.
     */
    public boolean isLoadingEnabled() {
        // Subclasses can return false to skip the loading view while still getting error toasts.
        return true;
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        super.onStart(request);
        if (listener != null && isLoadingEnabled()) {
            listener.showLoading();
        }
    }

    /**
     * This method must be final.
     */
    @Override
    public final void onSuccess(Response<T> response) {
        // The cast throws ClassCastException if T is not an ApiResult type.
        ApiResult apiResult = (ApiResult) response.body();
        if (apiResult == null) {
            // A null body goes to onError with a built response, so onError always has a non-null
            // ApiResult to read in that case.
            onError(buildErrorResponse());
            return;
        }

        T data = response.body();
        String code = apiResult.getCode();
        // Only the exact string "1" counts as success; a null code, "0" or "2" all reach onError
        // with the original response.
        if (code != null && code.equals("1")) {
            // If success
            onSuccess(data);
        } else {
            // If code is not "1", report it as an error
            onError(response);
        }
    }

    /**
     * Common way to build an error response.
     */
    private static <T> Response<T> buildErrorResponse() {
        Response<T> response = new Response<>();
        ApiResult<T> apiResult = new ApiResult<>();
        BelribexApplication application = BelribexApplication.getThisApp();
        apiResult.setMsg(application.getString(R.string.ge));
        // Unchecked cast: the body is an ApiResult with only its message set.
        response.setBody((T)apiResult);
        return response;
    }

    @Override
    public void onError(Response<T> response) {
        super.onError(response);
        if (listener != null) {
            // Show a toast to inform user.
            ApiResult apiResult = (ApiResult) response.body();
            if (apiResult == null) {
                // With no raw HTTP message, the text depends on connectivity: string gh when
                // offline, otherwise the generic string ge.
                if (TextUtils.isEmpty(response.getRawResponse() == null ? null : response.getRawResponse().message())) {
                    if (!BelribexApplication.isNetworkAvailable()) {
                        BelribexApplication application = BelribexApplication.getThisApp();
                        listener.showToast(application.getString(R.string.gh));
                    } else {
                        BelribexApplication application = BelribexApplication.getThisApp();
                        listener.showToast(application.getString(R.string.ge));
                    }
                } else {
                    listener.showToast(response.getRawResponse() != null ? response.getRawResponse().message() : null);
                }
            } else {
                // A non-null body that failed by code shows the server's own message.
                listener.showToast(apiResult.getMsg());
            }
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Uses the same condition as onStart, so show and dismiss stay paired as long as
        // isLoadingEnabled returns the same value both times.
        if (listener != null && isLoadingEnabled()) {
            listener.dismissLoading();
        }
    }

    /**
     * The callback on success.
     */
    public abstract void onSuccess(T result);
}
