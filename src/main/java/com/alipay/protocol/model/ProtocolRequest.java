/*
 * Plain mutable holder for an HTTP-style request: method, body, headers, host, path, user agent
 * and related strings, all null until set.
 */
package com.alipay.protocol.model;

import java.util.Map;

public final class ProtocolRequest {

    public String action;

    public String method;

    public String body;

    public Map<String, String> headers;

    public String contentType;

    public String host;

    public String path;

    public String target;

    public String version;

    public String userAgent;
}
