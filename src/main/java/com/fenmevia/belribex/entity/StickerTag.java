package com.fenmevia.belribex.entity;

import java.util.List;

/**
 * A cut-and-paste template's meta.json: canvas ratio (screen, andscreen for Android), scale,
 * filter, the photo area (bgArea), the SVG mask (svgInfo) and the template stickers.
 */
public class StickerTag {
    private String scale;
    private String screen;
    private String andscreen;
    private String filter;
    private String idDelBackground;
    private BgArea bgArea;
    private SvgInfo svgInfo;
    private List<ElementInfo> stickers;

    public String getScale() { return scale; }
    public String getScreen() { return screen; }
    public String getAndscreen() { return andscreen; }
    public String getFilter() { return filter; }
    public String getIdDelBackground() { return idDelBackground; }
    public BgArea getBgArea() { return bgArea; }
    public SvgInfo getSvgInfo() { return svgInfo; }
    public List<ElementInfo> getStickers() { return stickers; }

    /** Where the user's photo sits: rotation and edges as numbers in strings. */
    public static class BgArea {
        private String degrees;
        private String left;
        private String top;
        private String right;
        private String bottom;

        public String getDegrees() { return degrees; }
        public String getLeft() { return left; }
        public String getTop() { return top; }
        public String getRight() { return right; }
        public String getBottom() { return bottom; }
    }

    /** The SVG mask: path data, its box, fill colour (hex), fill mode and image file. */
    public static class SvgInfo {
        private String svg;
        private float width;
        private float height;
        private String fill;
        private String mode;
        private String file;
        private boolean dragSvg;

        public String getSvg() { return svg; }
        public float getWidth() { return width; }
        public void setWidth(float width) { this.width = width; }
        public float getHeight() { return height; }
        public void setHeight(float height) { this.height = height; }
        public String getFill() { return fill; }
        public String getMode() { return mode; }
        public String getFile() { return file; }
        public void setFile(String file) { this.file = file; }
        public boolean isDragSvg() { return dragSvg; }
    }
}
