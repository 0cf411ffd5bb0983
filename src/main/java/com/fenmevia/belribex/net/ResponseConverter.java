/*
 * Turns an OkHttp response body into T with Gson, in one of two ways. With a Type it uses the
 * first generic argument of the concrete subclass's direct superclass; with a Class it reads the
 * body straight into that class. AbsCallback's start, success and finish hooks are passed on to
 * onBefore, handleResponse and onAfter, and the class also carries a string tag.
 */
package com.fenmevia.belribex.net;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import okhttp3.ResponseBody;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.fenmevia.belribex.entity.ApiResult;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Converts the response body into {@code T} with Gson.
 */
public abstract class ResponseConverter<T> extends com.lzy.okgo.callback.AbsCallback<T> {
    /**
     * Only checked for null; parsing reads the type argument from the subclass, not this value.
     */
    private Type type;
    private Class<T> clazz;
    private String tag;

    public ResponseConverter(Type type) {
        this.type = type;
    }

    public ResponseConverter(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public final T convertResponse(okhttp3.Response response) throws Throwable {
        T data = null;
        ResponseBody body = response.body();
        if (body != null) {
            // Each constructor sets just one of type and clazz, so normally only one of the two
            // branches runs.
            if (type != null) data = parseBody(body);
            if (clazz != null) {
                Gson gson = new Gson();
                JsonReader jr = new JsonReader(body.charStream());
                data = gson.fromJson(jr, clazz);
            }
        }
        return data;
    }

    /**
     * Parses the body as the type argument given to the generic superclass.
     */
    private T parseBody(ResponseBody body) {
        Type superClass = getClass().getGenericSuperclass();
        // The subclass must give a parameterized argument directly, e.g. new
        // ApiCallback<ApiResult<User>>(...){} works, while a plain class such as String throws
        // below.
        Type type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
        if (!(type instanceof ParameterizedType)) {
            throw new IllegalStateException("没有填写泛型参数");
        }
        Type rawType = ((ParameterizedType) type).getRawType();
        T data = null;
        if (body != null) {
            Gson gson = new Gson();
            JsonReader jr = new JsonReader(body.charStream());
            // Both branches make the same Gson call; the ApiResult branch differs only in its
            // cast.
            if (rawType == ApiResult.class) {
                data = (T) (ApiResult) gson.fromJson(jr, type);
            } else {
                data = gson.fromJson(jr, type);
            }
        }
        return data;
    }

    /**
     * The names the subclasses override: onBefore when the request starts, handleResponse with a
     * converted answer, onAfter when it has ended either way.
     */
    @Override
    public void onStart(Request<T, ? extends Request> request) { onBefore(request); }
    public void onBefore(Request<T, ? extends Request> request) {}
    @Override
    public void onSuccess(Response<T> response) { handleResponse(response); }
    public void handleResponse(Response<T> response) {}
    @Override
    public void onFinish() { onAfter(); }
    public void onAfter() {}

    public final String getTag() {
        return tag;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }
}
