// Stand-in for Tencent TPNS push (com.tencent.android.tpush), which no registry serves: no push
// service runs here, so nothing registers and every operation reports failure to its callback.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
