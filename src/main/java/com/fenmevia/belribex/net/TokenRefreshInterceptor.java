/*
 * An OkHttp interceptor that, for requests to one API host, reads the response body and checks
 * whether its JSON code is "2". If so, it synchronously posts the stored refresh token to the
 * token/refresh endpoint and saves the returned token, expiration and refresh token in
 * UserSession. It then replays the request once with a Bearer Authorization header. If no new
 * token comes back, the first response is returned as is.
 */
package com.fenmevia.belribex.net;

import android.net.Uri;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.DataResponse;
import com.fenmevia.belribex.entity.LoginInfo;
import com.fenmevia.belribex.entity.TokenResult;
import com.fenmevia.belribex.util.ApiRequests;
import com.fenmevia.belribex.util.UserSession;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Intercept response message, if token has been expired refresh it.
 */

public final class TokenRefreshInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // Requests to other hosts pass through with no body inspection.
        if ("ca.api-host.example".equals(Uri.parse(request.url().toString()).getHost())
                && isTokenExpired(response)) {
            String newToken = fetchNewToken();
            if (newToken == null) {
                // The first response is still readable here, because isTokenExpired read a clone
                // of the buffered body.
                return response;
            }
            // Releases the expired response before the request is sent again.
            response.close();
            Request tokenRequest = chain.request();
            Request.Builder builder = tokenRequest.newBuilder();
            // Replace the Authorization header with the new token
            String authorization = "Bearer " + newToken;
            builder.header("Authorization", authorization);
            // The retried response is returned without checking it for expiry again, so a request
            // is retried at most once.
            return chain.proceed(builder.build());
        }
        return response;
    }

    private static boolean isTokenExpired(Response response) {
        ResponseBody body = response.body();
        try {
            if (body != null) {
                BufferedSource source = body.source();
                // Buffers the whole body in memory so it can be read without being consumed.
                source.request(Integer.MAX_VALUE);
                okio.Buffer buffer = source.buffer();

                Charset charset = Charset.forName("UTF-8");
                final MediaType contentType = body.contentType();
                if (contentType != null) {
                    // Uses the Content-Type charset if one is declared, otherwise UTF-8.
                    charset = contentType.charset(charset);
                }
                if (charset != null) {
                    // Reads a clone, so the original buffer stays intact for the caller.
                    String responseBody = buffer.clone().readString(charset);
                    Gson gson = new Gson();
                    ApiResult apiResult =
                            gson.fromJson(responseBody, ApiResult.class);
                    if (apiResult != null) {
                        new StringBuilder("isTokenExpired: ")
                                .append(apiResult.getCode()).append(", ").append(apiResult.getMsg());
                        // A null code throws NullPointerException here, which the catch turns into
                        // false.
                        if (apiResult.getCode().equals("2")) { // 授权码失效
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            new StringBuilder("Response body parsed failed").append(ex);
        }
        return false;
    }

    /**
     * Blocks the interceptor thread on execute(). Returns null when there is no login info, no
     * body, no parsed response or no data.
     */
    private static String fetchNewToken() throws IOException {
        BelribexApplication context = BelribexApplication.getThisApp();
        LoginInfo loginInfo = UserSession.getInstance().getLoginInfo(context);
        if (loginInfo != null) {

            String requestRefreshToken = loginInfo.getRefreshToken();
            String url = "https://ca.api-host.example/v1/" + "token/refresh";
            PostRequest postRequest = OkGo.post(url);
            // The stored refresh token goes to the shared header helper for this call.
            ApiRequests.addCommonHeaders(context, postRequest.getHeaders(), requestRefreshToken);
            ResponseBody body = postRequest.execute().body();
            if (body != null) {
                DataResponse dataResponse;
                try {
                    dataResponse = parseApiResponse(body);
                } finally {
                    // Closes the body even if parsing throws.
                    body.close();
                }
                if (dataResponse != null) {
                    TokenResult tokenResult = dataResponse.getData();
                    if (tokenResult != null) {
                        new StringBuilder("获取新Token: ").append(tokenResult.getToken());
                        loginInfo.setToken(tokenResult.getToken());
                        loginInfo.setExpiration(tokenResult.getExpiration());
                        loginInfo.setRefreshToken(tokenResult.getRefreshToken());
                        // All three fields are saved together before the new token is returned for
                        // the retry.
                        UserSession.getInstance().updateLoginInfo(context, loginInfo);
                        return tokenResult.getToken();
                    } else {
                        new StringBuilder("getNewToken: ")
                                .append(dataResponse.getCode()).append(", ").append(dataResponse.getMsg());
                    }
                }
            }
        }
        return null;
    }

    private static DataResponse parseApiResponse(ResponseBody body) {
        DataResponse result = null;
        if (body != null) {
            Gson gson = new Gson();
            JsonReader jr = new JsonReader(body.charStream());
            result = gson.fromJson(jr, DataResponse.class);
        }
        return result;
    }
}
