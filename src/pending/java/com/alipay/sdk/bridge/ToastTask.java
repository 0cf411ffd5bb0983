/*
 * Main-thread task for bridge messages. For the action "toast" it shows a Toast with the message's
 * content, passes the toast to g.ʻ and schedules a ToastTimerTask on a new Timer. Any other
 * action, or a null message, shows nothing. The message and bridge come from JsBridge.dispatch,
 * and the timer task gets the same pair.
 */
package com.alipay.sdk.bridge;

import android.widget.Toast;

import com.growingio.android.sdk.b.g;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

final class ToastTask implements Runnable {
    final BridgeMessage message;

    final JsBridge bridge;

    ToastTask(JsBridge jsBridge, BridgeMessage bridgeMessage) {
        bridge = jsBridge;
        message = bridgeMessage;
    }

    @Override
    public final void run() {
        // Copies the fields into locals for the toast branch.
        JsBridge jsBridge = bridge;
        BridgeMessage bridgeMessage = message;
        if (bridgeMessage != null && "toast".equals(bridgeMessage.action)) {
            JSONObject data = bridgeMessage.data;
            String content = data.optString("content");
            int duration;
            // A missing duration reads as 0 through optInt and picks the short length. A duration
            // of exactly 2500 picks the long one.
            if (data.optInt("duration") < 2500) {
                duration = Toast.LENGTH_SHORT;
            } else {
                duration = Toast.LENGTH_LONG;
            }
            Toast toast = Toast.makeText(jsBridge.context, content, duration);
            toast.show();
            g.ʻ(toast);
            // the toast length constant is also used as the timer delay
            new Timer().schedule(new ToastTimerTask(jsBridge, bridgeMessage), duration);
        }

        int errorCode = BridgeMessage.Status.OK;

        if (errorCode != BridgeMessage.Status.OK) {
            try {
                bridge.sendCallback(message.callbackId, errorCode);
            } catch (JSONException e) {
            }
        }
    }
}
