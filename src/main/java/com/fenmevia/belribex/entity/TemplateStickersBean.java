/*
 * Holds the layout of one sticker in a template: index, frame, angle, file, bounds, point
 * coordinates, alpha and further values, plus enable and flipped switches. All geometry fields are
 * Strings, so any numeric parsing happens in callers. It has the same String fields as
 * TuleEdtStickers, with an extra enable flag that TuleEdtStickers lacks.
 */
package com.fenmevia.belribex.entity;

public class TemplateStickersBean {

    /**
     * Each of these fields is kept as raw text, so an alpha of "0.5" stays the string "0.5" here;
     * each reads null until set.
     */
    private String index;
    private String frame;
    private String angle;
    private String file;
    private String bounds;
    private String pointx;
    private String pointy;
    private String alpha;
    private String jd;
    private String screenwidth;
    private String sfxs;

    /**
     * Defaults to true, so a sticker whose setEnable was never called counts as enabled.
     */
    private boolean enable = true;
    private boolean flipped = false;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * The getter is named getFlipped, not isFlipped, even though the field is a boolean; callers
     * must use this spelling.
     */
    public boolean getFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public String getAlpha() {
        return alpha;
    }

    public void setAlpha(String alpha) {
        this.alpha = alpha;
    }

    public String getJd() {
        return jd;
    }

    public void setJd(String jd) {
        this.jd = jd;
    }

    public String getPointx() {
        return pointx;
    }

    public void setPointx(String pointx) {
        this.pointx = pointx;
    }

    public String getPointy() {
        return pointy;
    }

    public void setPointy(String pointy) {
        this.pointy = pointy;
    }

    public String getScreenwidth() {
        return screenwidth;
    }

    public void setScreenwidth(String screenwidth) {
        this.screenwidth = screenwidth;
    }

    public String getSfxs() {
        return sfxs;
    }

    public void setSfxs(String sfxs) {
        this.sfxs = sfxs;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getFrame() {
        return frame;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public String getAngle() {
        return angle;
    }

    public void setAngle(String angle) {
        this.angle = angle;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getBounds() {
        return bounds;
    }

    public void setBounds(String bounds) {
        this.bounds = bounds;
    }
}
