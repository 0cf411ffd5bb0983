/*
 * Mutable container for one edit record. It holds scale, andscreen, bkid, screen, filter, platform
 * and version as Strings, plus a list of TuleEdtStickers. Nothing is parsed or validated here, so
 * numeric-looking values stay text.
 */
package com.fenmevia.belribex.entity;

import java.util.List;

public class TuleEdtData {

    private String scale;
    private String andscreen;
    private String bkid;
    private String screen;
    private String filter;
    private String platform;
    /**
     * Null until setStickers is called. The getter returns the stored list itself, so any change a
     * caller makes to it shows up in this object.
     */
    private List<TuleEdtStickers> stickers;
    private String version;

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public String getAndscreen() {
        return andscreen;
    }

    public void setAndscreen(String andscreen) {
        this.andscreen = andscreen;
    }

    public String getBkid() {
        return bkid;
    }

    public void setBkid(String bkid) {
        this.bkid = bkid;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public List<TuleEdtStickers> getStickers() {
        return stickers;
    }

    public void setStickers(List<TuleEdtStickers> stickers) {
        this.stickers = stickers;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
