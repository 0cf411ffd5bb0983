package com.fenmevia.belribex.entity;

import java.io.Serializable;

/** server/getServerState: whether the service is stopped, with the notice shown then. */
public class ServerState implements Serializable {
    private boolean isServerStop;
    private String title;
    private String content;

    public boolean isServerStop() { return isServerStop; }
    public void setServerStop(boolean serverStop) { this.isServerStop = serverStop; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
