/*
 * Carries one template sticker's settings as raw strings, plus two booleans for its enabled and
 * flipped state. Nothing here parses or checks the strings. Callers must convert numeric text such
 * as the angle or point coordinates themselves, and must cope with null for any field that was
 * never set.
 */
package com.belribex.belribex.entity.legacy;

public class TemplateStickersBean {
    /**
     * Every string field starts as null; there are no defaults and no checks on set.
     */
    private String alpha;
    private String angle;
    private String bounds;
    private String file;
    private String frame;
    private String index;
    private String jd;
    /**
     * pointx, pointy and screenwidth are separate strings, and this class does no conversion or
     * relation between them.
     */
    private String pointx;
    private String pointy;
    private String screenwidth;
    private String sfxs;
    // 用于标记贴纸是否启用
    private boolean enable = true;
    /**
     * Starts false, so a sticker counts as unflipped until setFlipped(true) is called.
     */
    private boolean flipped = false;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Named getFlipped rather than isFlipped, unlike isEnable above, so callers must use the get
     * form.
     */
    public boolean getFlipped() {
        return this.flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public String getAlpha() {
        return this.alpha;
    }

    public void setAlpha(String alpha) {
        this.alpha = alpha;
    }

    public String getJd() {
        return this.jd;
    }

    public void setJd(String jd) {
        this.jd = jd;
    }

    public String getPointx() {
        return this.pointx;
    }

    public void setPointx(String pointx) {
        this.pointx = pointx;
    }

    public String getPointy() {
        return this.pointy;
    }

    public void setPointy(String pointy) {
        this.pointy = pointy;
    }

    public String getScreenwidth() {
        return this.screenwidth;
    }

    public void setScreenwidth(String screenwidth) {
        this.screenwidth = screenwidth;
    }

    public String getSfxs() {
        return this.sfxs;
    }

    public void setSfxs(String sfxs) {
        this.sfxs = sfxs;
    }

    public String getIndex() {
        return this.index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getFrame() {
        return this.frame;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public String getAngle() {
        return this.angle;
    }

    public void setAngle(String angle) {
        this.angle = angle;
    }

    public String getFile() {
        return this.file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getBounds() {
        return this.bounds;
    }

    public void setBounds(String bounds) {
        this.bounds = bounds;
    }
}
