/*
 * Named group of stickers forming a three-level tree: each group holds Sticker entries, and each
 * Sticker holds its list of StickerDetail variants.
 */
package com.fenmevia.belribex.entity;

import java.util.List;

public final class StickerGroup {
    private String name;
    /**
     * Null until setStickers is called, and the list is kept by reference.
     */
    private List<Sticker> stickers;

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final List<Sticker> getStickers() {
        return this.stickers;
    }

    public final void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    /**
     * Static nested type carrying posName and tagName strings plus its detail list. It holds no
     * link back to its group.
     */
    public static final class Sticker {
        private String posName;
        private String tagName;
        /**
         * Stored by reference and null until setDetail is called.
         */
        private List<StickerDetail> detail;

        public final String getPosName() {
            return this.posName;
        }

        public final void setPosName(String posName) {
            this.posName = posName;
        }

        public final String getTagName() {
            return this.tagName;
        }

        public final void setTagName(String tagName) {
            this.tagName = tagName;
        }

        public final List<StickerDetail> getDetail() {
            return this.detail;
        }

        public final void setDetail(List<StickerDetail> detail) {
            this.detail = detail;
        }
    }
}
