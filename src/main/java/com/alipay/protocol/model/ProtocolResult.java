/*
 * Adds public response strings such as status, signature and token to ProtocolMessage; of these,
 * only url defaults to empty.
 */
package com.alipay.protocol.model;

public final class ProtocolResult extends ProtocolMessage {
    public String charset;

    public String nonce;

    public String status;

    public String memo;

    public String result;

    public String signature;

    public String token;

    public String timestamp;

    public String url = "";
}
