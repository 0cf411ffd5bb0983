// Stand-in for OkGo 3's com.lzy.okgo.request.DeleteRequest (see com.lzy.okgo.OkGo).
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.BodyRequest;

public class DeleteRequest<T> extends BodyRequest<T, DeleteRequest<T>> {
    public DeleteRequest(String url) { super(url); }

    @Override
    protected String method() { return "DELETE"; }
}
