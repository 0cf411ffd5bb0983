// Stand-in for OkGo 3's com.lzy.okgo.convert.Converter (see com.lzy.okgo.OkGo).
package com.lzy.okgo.convert;

public interface Converter<T> {
    /** Runs on OkHttp's thread; the result becomes the Response body. */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
