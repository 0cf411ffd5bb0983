/*
 * Runs bridge messages on the Android main thread and reports status back through the listener.
 * dispatch rejects a message with an empty action by sending an error callback at once on the
 * calling thread. Otherwise it wraps the message in a ToastTask and runs it directly when already
 * on the main looper, or posts it to a Handler on that looper. sendCallback builds the "callback"
 * message that the listener receives.
 */
package com.alipay.sdk.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsBridge {
    BridgeListener listener;

    Context context;

    public JsBridge(Context context, BridgeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public final void dispatch(BridgeMessage pBridgeMessage) throws JSONException {
        if (TextUtils.isEmpty(pBridgeMessage.action)) {
            int errorCode = BridgeMessage.Status.ERROR;
            sendCallback(pBridgeMessage.callbackId, errorCode);
            return;
        }

        Runnable runnable = new ToastTask(this, pBridgeMessage);
        boolean isMainThread = Looper.getMainLooper() == Looper.myLooper();

        if (isMainThread) {
            runnable.run();
        } else {
            // Posting returns at once, so dispatch ends before the task runs and never waits for
            // its outcome.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /** 向callbackId发送信息code */
    public final void sendCallback(String callbackId, int code) throws JSONException {
        // A message without a callbackId gets no reply.
        if (!TextUtils.isEmpty(callbackId)) {
            JSONObject data = new JSONObject();
            // The reported error is the code minus one: a code of 3 gives "error": 2.
            int error = code - 1;
            data.put("error", error);

            BridgeMessage bridgeMessage = new BridgeMessage("callback");
            bridgeMessage.data = data;
            bridgeMessage.callbackId = callbackId;
            listener.onMessage(bridgeMessage);
        }
    }
}
