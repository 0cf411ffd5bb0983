/*
 * Contract for handlers that accept a URL via canHandle and turn a ProtocolRequest into a
 * ProtocolResult.
 */
package com.alipay.protocol.handler;

import com.alipay.protocol.model.ProtocolRequest;
import com.alipay.protocol.model.ProtocolResult;

import org.json.JSONException;

public interface ProtocolHandler {
    ProtocolResult execute(ProtocolRequest request) throws InterruptedException;

    boolean canHandle(String url) throws JSONException;
}
