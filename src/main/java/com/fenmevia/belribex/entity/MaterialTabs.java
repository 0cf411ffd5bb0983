/*
 * Groups seven kinds of material tab, sticker, background, border, brush, halo, filter and text,
 * each as its own static nested class with a newTip string and a list of entries. Only the sticker
 * tab types its entries, as StickerItem records that carry their own newTip and id; the other six
 * lists are List<?>, so their elements come out as Object and need casts. The outer class just
 * holds one reference per tab, each null until set, and no code here links one tab's data to
 * another.
 */
package com.fenmevia.belribex.entity;

import java.util.List;

public final class MaterialTabs {
    /**
     * Each tab field is independent; a tab that was never set stays null, so callers must
     * null-check before reading its newTip or its list.
     */
    private StickerTab sticker;
    private BackgroundTab background;
    private BorderTab border;
    private BrushTab brush;
    private HaloTab halo;
    private FilterTab filter;
    private TextTab text;

    public final StickerTab getSticker() {
        return this.sticker;
    }

    public final void setSticker(StickerTab sticker) {
        this.sticker = sticker;
    }

    public final BackgroundTab getBackground() {
        return this.background;
    }

    public final void setBackground(BackgroundTab background) {
        this.background = background;
    }

    public final BorderTab getBorder() {
        return this.border;
    }

    public final void setBorder(BorderTab border) {
        this.border = border;
    }

    public final BrushTab getBrush() {
        return this.brush;
    }

    public final void setBrush(BrushTab brush) {
        this.brush = brush;
    }

    public final HaloTab getHalo() {
        return this.halo;
    }

    public final void setHalo(HaloTab halo) {
        this.halo = halo;
    }

    public final FilterTab getFilter() {
        return this.filter;
    }

    public final void setFilter(FilterTab filter) {
        this.filter = filter;
    }

    public final TextTab getText() {
        return this.text;
    }

    public final void setText(TextTab text) {
        this.text = text;
    }

    /**
     * The nested tab classes are static, so they can be created with new MaterialTabs.TextTab()
     * without an outer MaterialTabs instance.
     */
    public static final class TextTab {
        private String newTip;
        /**
         * List<?> accepts a list of any element type on set, but code holding the wildcard type
         * can add nothing except null and must cast each element it reads.
         */
        private List<?> textList;

        public final String getNewTip() {
            return this.newTip;
        }

        public final void setNewTip(String newTip) {
            this.newTip = newTip;
        }

        public final List<?> getTextList() {
            return this.textList;
        }

        public final void setTextList(List<?> textList) {
            this.textList = textList;
        }
    }

    /**
     * FilterTab, HaloTab, BrushTab, BorderTab and BackgroundTab all repeat the TextTab shape: a
     * newTip string plus one List<?> whose accessor name matches the tab.
     */
    public static final class FilterTab {
        private String newTip;
        private List<?> filterList;

        public final String getNewTip() {
            return this.newTip;
        }

        public final void setNewTip(String newTip) {
            this.newTip = newTip;
        }

        public final List<?> getFilterList() {
            return this.filterList;
        }

        public final void setFilterList(List<?> filterList) {
            this.filterList = filterList;
        }
    }

    public static final class HaloTab {
        private String newTip;
        private List<?> haloList;

        public final String getNewTip() {
            return this.newTip;
        }

        public final void setNewTip(String newTip) {
            this.newTip = newTip;
        }

        public final List<?> getHaloList() {
            return this.haloList;
        }

        public final void setHaloList(List<?> haloList) {
            this.haloList = haloList;
        }
    }

    public static final class BrushTab {
        private String newTip;
        private List<?> brushList;

        public final String getNewTip() {
            return this.newTip;
        }

        public final void setNewTip(String newTip) {
            this.newTip = newTip;
        }

        public final List<?> getBrushList() {
            return this.brushList;
        }

        public final void setBrushList(List<?> brushList) {
            this.brushList = brushList;
        }
    }

    public static final class BorderTab {
        private String newTip;
        private List<?> borderList;

        public final String getNewTip() {
            return this.newTip;
        }

        public final void setNewTip(String newTip) {
            this.newTip = newTip;
        }

        public final List<?> getBorderList() {
            return this.borderList;
        }

        public final void setBorderList(List<?> borderList) {
            this.borderList = borderList;
        }
    }

    public static final class BackgroundTab {
        private String newTip;
        private List<?> backgroundList;

        public final String getNewTip() {
            return this.newTip;
        }

        public final void setNewTip(String newTip) {
            this.newTip = newTip;
        }

        public final List<?> getBackgroundList() {
            return this.backgroundList;
        }

        public final void setBackgroundList(List<?> backgroundList) {
            this.backgroundList = backgroundList;
        }
    }

    /**
     * The one tab with a typed list, so its elements need no cast; the list is stored and returned
     * by reference, not copied.
     */
    public static final class StickerTab {
        private String newTip;
        /**
         * newTip exists on the tab and on each StickerItem, so one value can be set per tab and
         * one per sticker; nothing here links the two.
         */
        private List<StickerTab.StickerItem> stickerList;

        public final String getNewTip() {
            return this.newTip;
        }

        public final void setNewTip(String newTip) {
            this.newTip = newTip;
        }

        public final List<StickerTab.StickerItem> getStickerList() {
            return this.stickerList;
        }

        public final void setStickerList(List<StickerTab.StickerItem> stickerList) {
            this.stickerList = stickerList;
        }

        /**
         * Holds just an id and a newTip string; both are free text and neither is checked.
         */
        public static final class StickerItem {
            private String newTip;
            private String id;

            public final String getNewTip() {
                return this.newTip;
            }

            public final void setNewTip(String newTip) {
                this.newTip = newTip;
            }

            public final String getId() {
                return this.id;
            }

            public final void setId(String id) {
                this.id = id;
            }
        }
    }
}
