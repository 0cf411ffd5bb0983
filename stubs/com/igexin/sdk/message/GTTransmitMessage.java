// Stand-in for Getui push (com.igexin.sdk), which no registry serves: no push service runs here, so
// nothing calls the service; it stays a plain Android service the app can declare.
// A pass-through message: its payload bytes.
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
