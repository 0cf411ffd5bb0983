/*
 * Describes a template as a set of properties: String-valued metadata, a background area, a list
 * of sticker items and optional SVG info. Two nested types carry the sub-objects: BgArea keeps
 * four edges and a rotation as Strings, and StickerSvg keeps SVG source, fill, mode and a float
 * size. Nothing is parsed or checked here; numbers stay text until a caller converts them, and
 * every reference field except scale starts null.
 */
package com.belribex.belribex.data.template;

import java.util.List;

/**
 * Unlike the other holders here, neither the class nor its accessors are final, so subclasses may
 * override them.
 */
public class TemplateConfig {
    private String andscreen;
    private BgArea bgArea;
    private String bkid;
    private String filter;
    private String idDelBackground;
    private String platform;
    private String screen;
    /**
     * The list is stored and returned by reference, so changes made through getStickers alter this
     * config; it is null until it is set.
     */
    private List<StickerItem> stickers;
    private StickerSvg svgInfo;
    private String version;
    /**
     * scale is the only field with a default, the string "1"; a config that never had it set still
     * reports "1".
     */
    private String scale = "1";

    public String getIdDelBackground() {
        return this.idDelBackground;
    }

    public void setIdDelBackground(String idDelBackground) {
        this.idDelBackground = idDelBackground;
    }

    public BgArea getBgArea() {
        return this.bgArea;
    }

    public void setBgArea(BgArea bgArea) {
        this.bgArea = bgArea;
    }

    public String getScale() {
        return this.scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public List<StickerItem> getStickers() {
        return this.stickers;
    }

    public void setStickers(List<StickerItem> stickers) {
        this.stickers = stickers;
    }

    public String getAndscreen() {
        return this.andscreen;
    }

    public void setAndscreen(String andscreen) {
        this.andscreen = andscreen;
    }

    public String getBkid() {
        return this.bkid;
    }

    public void setBkid(String bkid) {
        this.bkid = bkid;
    }

    public String getScreen() {
        return this.screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getFilter() {
        return this.filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getPlatform() {
        return this.platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public StickerSvg getSvgInfo() {
        return this.svgInfo;
    }

    public void setSvgInfo(StickerSvg svgInfo) {
        this.svgInfo = svgInfo;
    }

    /**
     * BgArea is an inner, non-static class, so each instance needs an enclosing TemplateConfig, as
     * in config.new BgArea(); it cannot be built on its own.
     */
    public final class BgArea {
        private String bottom;
        /**
         * The rotation is kept as text next to the four edge values, like every other field of
         * this class.
         */
        private String degrees;
        private String left;
        private String right;
        private String top;

        public final String getDegrees() {
            return this.degrees;
        }

        public final void setDegrees(String degrees) {
            this.degrees = degrees;
        }

        public final String getLeft() {
            return this.left;
        }

        public final void setLeft(String left) {
            this.left = left;
        }

        public final String getTop() {
            return this.top;
        }

        public final void setTop(String top) {
            this.top = top;
        }

        public final String getRight() {
            return this.right;
        }

        public final void setRight(String right) {
            this.right = right;
        }

        public final String getBottom() {
            return this.bottom;
        }

        public final void setBottom(String bottom) {
            this.bottom = bottom;
        }
    }

    /**
     * StickerSvg is static, so it can be created without a TemplateConfig; width and height are
     * floats that start at 0, and dragSvg starts false.
     */
    public static final class StickerSvg {
        private boolean dragSvg;
        private String file;
        private String fill;
        private float height;
        private String mode;
        /**
         * svg and file are separate String properties; nothing here requires that either one be
         * set.
         */
        private String svg;
        private float width;

        public final String getSvg() {
            return this.svg;
        }

        public final void setSvg(String svg) {
            this.svg = svg;
        }

        public final String getFile() {
            return this.file;
        }

        public final void setFile(String file) {
            this.file = file;
        }

        public final String getMode() {
            return this.mode;
        }

        public final void setMode(String mode) {
            this.mode = mode;
        }

        public final boolean isDragSvg() {
            return this.dragSvg;
        }

        public final void setDragSvg(boolean dragSvg) {
            this.dragSvg = dragSvg;
        }

        public final String getFill() {
            return this.fill;
        }

        public final void setFill(String fill) {
            this.fill = fill;
        }

        public final float getWidth() {
            return this.width;
        }

        public final void setWidth(float width) {
            this.width = width;
        }

        public final float getHeight() {
            return this.height;
        }

        public final void setHeight(float height) {
            this.height = height;
        }
    }
}
