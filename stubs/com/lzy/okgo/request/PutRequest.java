// Stand-in for OkGo 3's com.lzy.okgo.request.PutRequest (see com.lzy.okgo.OkGo).
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.BodyRequest;

public class PutRequest<T> extends BodyRequest<T, PutRequest<T>> {
    public PutRequest(String url) { super(url); }

    @Override
    protected String method() { return "PUT"; }
}
