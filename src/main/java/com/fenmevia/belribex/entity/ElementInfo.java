/*
 * Mutable description of one placed element, with every property such as pointx, pointy, angle,
 * frame, bounds and file kept as a String, plus enable and flipped flags. Numeric-looking values
 * are not parsed or checked here, so callers must convert them and handle null or malformed text.
 * The string fields match those of StickerElement, and this class adds the enable flag.
 */
package com.fenmevia.belribex.entity;

public final class ElementInfo {
    /**
     * Each string field stays null until its setter is called.
     */
    private String alpha;
    private String jd;
    private String pointx;
    private String pointy;
    private String screenwidth;
    private String sfxs;
    private String index;
    private String frame;
    private String angle;
    private String file;
    private String bounds;

    /**
     * New elements start enabled, and only setEnable turns this off.
     */
    private boolean enable = true;
    private boolean flipped = false; // 水平翻转

    public final boolean isEnable() {
        return enable;
    }

    public final void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Uses the get prefix rather than is for a boolean, unlike isEnable beside it.
     */
    public final boolean getFlipped() {
        return flipped;
    }

    /**
     * The flaged argument is stored directly as the flip state.
     */
    public final void setFlipped(boolean flaged) {
        this.flipped = flaged;
    }

    public final String getAlpha() {
        return alpha;
    }

    public final void setAlpha(String alpha) {
        this.alpha = alpha;
    }

    public final String getJd() {
        return jd;
    }

    public final void setJd(String jd) {
        this.jd = jd;
    }

    public final String getPointx() {
        return pointx;
    }

    public final void setPointx(String pointx) {
        this.pointx = pointx;
    }

    public final String getPointy() {
        return pointy;
    }

    public final void setPointy(String pointy) {
        this.pointy = pointy;
    }

    public final String getScreenwidth() {
        return screenwidth;
    }

    public final void setScreenwidth(String screenwidth) {
        this.screenwidth = screenwidth;
    }

    public final String getSfxs() {
        return sfxs;
    }

    public final void setSfxs(String sfxs) {
        this.sfxs = sfxs;
    }

    public final String getIndex() {
        return index;
    }

    public final void setIndex(String index) {
        this.index = index;
    }

    public final String getFrame() {
        return frame;
    }

    public final void setFrame(String frame) {
        this.frame = frame;
    }

    public final String getAngle() {
        return angle;
    }

    public final void setAngle(String angle) {
        this.angle = angle;
    }

    public final String getFile() {
        return file;
    }

    public final void setFile(String file) {
        this.file = file;
    }

    public final String getBounds() {
        return bounds;
    }

    public final void setBounds(String bounds) {
        this.bounds = bounds;
    }
}
