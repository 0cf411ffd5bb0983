// Stand-in for OkGo 3's com.lzy.okgo.request.PatchRequest (see com.lzy.okgo.OkGo).
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.BodyRequest;

public class PatchRequest<T> extends BodyRequest<T, PatchRequest<T>> {
    public PatchRequest(String url) { super(url); }

    @Override
    protected String method() { return "PATCH"; }
}
