package com.fenmevia.belribex.util;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PatchRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;

/**
 * Builds the requests of the app's main API (the host whose tokens TokenRefreshInterceptor renews):
 * the path is put after the API base URL and the common headers are added. The requests are raw so
 * that callers in Kotlin need not name the result type.
 */
@SuppressWarnings("rawtypes")
public final class ApiRequests {
    public static final String BASE_URL = "https://ca.api-host.example/v1/";

    public static GetRequest newGetRequest(Context context, String path) {
        GetRequest request = OkGo.get(BASE_URL + path);
        addCommonHeaders(context, request.getHeaders(), null);
        return request;
    }

    public static PostRequest newPostRequest(Context context, String path) {
        PostRequest request = OkGo.post(BASE_URL + path);
        addCommonHeaders(context, request.getHeaders(), null);
        return request;
    }

    public static PutRequest newPutRequest(Context context, String path) {
        PutRequest request = OkGo.put(BASE_URL + path);
        addCommonHeaders(context, request.getHeaders(), null);
        return request;
    }

    public static DeleteRequest newDeleteRequest(Context context, String path) {
        DeleteRequest request = OkGo.delete(BASE_URL + path);
        addCommonHeaders(context, request.getHeaders(), null);
        return request;
    }

    public static PatchRequest newPatchRequest(Context context, String path) {
        PatchRequest request = OkGo.patch(BASE_URL + path);
        addCommonHeaders(context, request.getHeaders(), null);
        return request;
    }

    /** Sends the token (the session's when none is given) as "Authorization: Bearer <token>". */
    public static void addCommonHeaders(Context context, HttpHeaders headers, String token) {
        if (token == null && context != null && UserSession.isLoggedIn(context)) token = UserSession.getLoginInfo(context).getToken();
        if (token != null) headers.put("Authorization", "Bearer " + token);
    }
}
