/*
 * Top-level sticker layout settings: scale, screen, filter, platform, version and related values
 * as Strings, plus the list of StickerElement entries.
 */
package com.fenmevia.belribex.entity;

import java.util.List;

public final class StickerConfig {
    /**
     * Every scalar field is text, and nothing here parses scale or screen values, so a null or
     * non-numeric string reaches whoever converts it.
     */
    private String scale;
    private String andscreen;
    private String bkid;
    private String screen;
    private String filter;
    private String platform;
    /**
     * Null until setStickers is called. The list is stored and returned by reference, so edits
     * made through getStickers change this config.
     */
    private List<StickerElement> stickers;
    /**
     * version is stored as text with no format check.
     */
    private String version;

    public final String getScale() {
        return this.scale;
    }

    public final void setScale(String scale) {
        this.scale = scale;
    }

    public final String getAndscreen() {
        return this.andscreen;
    }

    public final void setAndscreen(String andscreen) {
        this.andscreen = andscreen;
    }

    public final String getBkid() {
        return this.bkid;
    }

    public final void setBkid(String bkid) {
        this.bkid = bkid;
    }

    public final String getScreen() {
        return this.screen;
    }

    public final void setScreen(String screen) {
        this.screen = screen;
    }

    public final String getFilter() {
        return this.filter;
    }

    public final void setFilter(String filter) {
        this.filter = filter;
    }

    public final String getPlatform() {
        return this.platform;
    }

    public final void setPlatform(String platform) {
        this.platform = platform;
    }

    public final List<StickerElement> getStickers() {
        return this.stickers;
    }

    public final void setStickers(List<StickerElement> stickers) {
        this.stickers = stickers;
    }

    public final String getVersion() {
        return this.version;
    }

    public final void setVersion(String version) {
        this.version = version;
    }
}
