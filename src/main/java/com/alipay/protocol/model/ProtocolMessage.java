/*
 * Mutable message text with a completion flag, defaulting to empty and false.
 */
package com.alipay.protocol.model;

public class ProtocolMessage {

    public String message = "";

    public boolean finished = false;
}
