/*
 * Mutable per-sticker placement entry listed by StickerConfig. It holds alpha, jd, pointx, pointy,
 * screenwidth, sfxs, index, frame, angle, file and bounds as Strings, plus a flipped flag. No
 * value is parsed or range-checked here, so numeric text stays text until callers convert it. It
 * has the same string fields and flipped flag as ElementInfo, but no enable flag.
 */
package com.fenmevia.belribex.entity;

public final class StickerElement {
    /**
     * Each string field is null until its setter runs.
     */
    private String alpha;
    private String jd;
    private String pointx;
    private String pointy;
    private String screenwidth;
    private String sfxs;
    /**
     * index is text like the rest, so comparing two values as strings orders "10" before "9".
     */
    private String index;
    private String frame;
    private String angle;
    private String file;
    private String bounds;

    /**
     * Defaults to false, so elements are unflipped unless setFlipped(true) is called.
     */
    private boolean flipped = false; // 水平翻转

    /**
     * Boolean getter with a get prefix rather than is.
     */
    public final boolean getFlipped() {
        return this.flipped;
    }

    public final void setFlipped(boolean flaged) {
        this.flipped = flaged;
    }

    public final String getAlpha() {
        return this.alpha;
    }

    public final void setAlpha(String alpha) {
        this.alpha = alpha;
    }

    public final String getJd() {
        return this.jd;
    }

    public final void setJd(String jd) {
        this.jd = jd;
    }

    public final String getPointx() {
        return this.pointx;
    }

    public final void setPointx(String pointx) {
        this.pointx = pointx;
    }

    public final String getPointy() {
        return this.pointy;
    }

    public final void setPointy(String pointy) {
        this.pointy = pointy;
    }

    public final String getScreenwidth() {
        return this.screenwidth;
    }

    public final void setScreenwidth(String screenwidth) {
        this.screenwidth = screenwidth;
    }

    public final String getSfxs() {
        return this.sfxs;
    }

    public final void setSfxs(String sfxs) {
        this.sfxs = sfxs;
    }

    public final String getIndex() {
        return this.index;
    }

    public final void setIndex(String index) {
        this.index = index;
    }

    public final String getFrame() {
        return this.frame;
    }

    public final void setFrame(String frame) {
        this.frame = frame;
    }

    public final String getAngle() {
        return this.angle;
    }

    public final void setAngle(String angle) {
        this.angle = angle;
    }

    public final String getFile() {
        return this.file;
    }

    public final void setFile(String file) {
        this.file = file;
    }

    public final String getBounds() {
        return this.bounds;
    }

    public final void setBounds(String bounds) {
        this.bounds = bounds;
    }
}
