/*
 * Carries one sticker entry of a template as plain properties: position, angle, bounds, alpha,
 * file and the rest are all kept as raw Strings, leaving any parsing to whatever reads them, while
 * two booleans hold on/off state. No field is validated or derived, and each accessor reads or
 * writes exactly one field.
 */
package com.belribex.belribex.data.template;

public final class StickerItem {
    /**
     * Every String property starts null until it is set, so readers must handle missing values
     * before parsing.
     */
    private String alpha;
    private String angle;
    private String bounds;
    private String file;
    private String frame;
    private String index;
    private String jd;
    private String pointx;
    private String pointy;
    /**
     * screenwidth is kept as text alongside the point coordinates; nothing here combines or scales
     * them.
     */
    private String screenwidth;
    private String sfxs;
    /**
     * A new item starts enabled and not flipped.
     */
    private boolean enable = true;
    private boolean flipped = false;

    public final boolean isEnable() {
        return this.enable;
    }

    public final void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Uses a get prefix rather than is, unlike isEnable, so callers look this property up as
     * getFlipped.
     */
    public final boolean getFlipped() {
        return this.flipped;
    }

    public final void setFlipped(boolean flipped) {
        this.flipped = flipped;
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
