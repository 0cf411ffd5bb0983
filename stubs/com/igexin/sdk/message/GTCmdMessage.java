// Stand-in for Getui push (com.igexin.sdk), which no registry serves: no push service runs here, so
// nothing calls the service; it stays a plain Android service the app can declare.
// The result of a command: its action code.
package com.igexin.sdk.message;

public class GTCmdMessage {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
