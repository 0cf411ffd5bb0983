package com.belribex.commons.model;

/**
 * The distribution channel of this build and whether it is a "starter" build (ChannelUtil).
 */
public final class ChannelInfo {
    private String channel;
    private boolean starter;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public boolean isStarter() {
        return starter;
    }

    public void setStarter(boolean starter) {
        this.starter = starter;
    }
}
