/*
 * Holds one entry of a feed as a plain mutable bean: an id, a type, a creation time, a year and a
 * list of DynamicItem records in detail. Every value is stored exactly as given, with no parsing
 * or checks, so each field stays null until its setter runs. DynamicItem carries per-item user,
 * media and flag data, all kept as strings or string lists, and the outer class only keeps a
 * reference to the list that holds them.
 */
package com.fenmevia.belribex.entity;

import java.util.List;

public final class DynamicFeed {
    private String dynamicId;
    private String type;
    /**
     * createAt is kept as raw text; no date parsing happens here, so callers must parse or compare
     * it themselves.
     */
    private String createAt;
    /**
     * The getter returns this same list reference, not a copy, so items added or removed through
     * it change this feed; it is null until setDetail is called.
     */
    private List<DynamicItem> detail;

    public final String getYear() {
        return this.year;
    }

    public final void setYear(String year) {
        this.year = year;
    }

    /**
     * The year field sits below its accessors; field order has no effect on them.
     */
    private String year;

    public final String getDynamicId() {
        return this.dynamicId;
    }

    public final void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public final String getType() {
        return this.type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getCreateAt() {
        return this.createAt;
    }

    public final void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public final List<DynamicItem> getDetail() {
        return this.detail;
    }

    public final void setDetail(List<DynamicItem> detail) {
        this.detail = detail;
    }

    /**
     * One record in detail. count and the isCollect, isLike and isFocus flags are strings rather
     * than numbers or booleans, so callers must compare or parse the text, and a null means the
     * value was never set.
     */
    public static final class DynamicItem {
        private String userId;
        private String nickName;
        /**
         * count is text; converting it with Integer.parseInt throws on null or non-numeric
         * content, so check before parsing.
         */
        private String count;
        /**
         * thumbs holds a list while thumb below holds one string; they are separate fields and
         * nothing here keeps them in step.
         */
        private List<String> thumbs;
        private String isCollect;
        private String isLike;
        private String userAvatar;
        private String tuleId;
        private String thumb;
        private String stickerId;
        private String shortIntro;
        private String isFocus;
        private String tag;
        /**
         * csIds and images, like thumbs, are stored and handed out by reference, so a caller that
         * changes a returned list changes this item.
         */
        private List<String> csIds;
        private List<String> images;

        public final List<String> getImages() {
            return this.images;
        }

        public final void setImages(List<String> images) {
            this.images = images;
        }

        public final List<String> getCsIds() {
            return this.csIds;
        }

        public final void setCsIds(List<String> csIds) {
            this.csIds = csIds;
        }

        public final String getTag() {
            return this.tag;
        }

        public final void setTag(String tag) {
            this.tag = tag;
        }

        public final String getIsFocus() {
            return this.isFocus;
        }

        public final void setIsFocus(String isFocus) {
            this.isFocus = isFocus;
        }

        public final String getShortIntro() {
            return this.shortIntro;
        }

        public final void setShortIntro(String shortIntro) {
            this.shortIntro = shortIntro;
        }

        public final String getUserAvatar() {
            return this.userAvatar;
        }

        public final void setUserAvatar(String userAvatar) {
            this.userAvatar = userAvatar;
        }

        public final String getTuleId() {
            return this.tuleId;
        }

        public final void setTuleId(String tuleId) {
            this.tuleId = tuleId;
        }

        public final String getThumb() {
            return this.thumb;
        }

        public final void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public final String getStickerId() {
            return this.stickerId;
        }

        public final void setStickerId(String stickerId) {
            this.stickerId = stickerId;
        }

        public final String getUserId() {
            return this.userId;
        }

        public final void setUserId(String userId) {
            this.userId = userId;
        }

        public final String getNickName() {
            return this.nickName;
        }

        public final void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public final String getCount() {
            return this.count;
        }

        public final void setCount(String count) {
            this.count = count;
        }

        public final String getIsCollect() {
            return this.isCollect;
        }

        public final void setIsCollect(String isCollect) {
            this.isCollect = isCollect;
        }

        public final String getIsLike() {
            return this.isLike;
        }

        public final void setIsLike(String isLike) {
            this.isLike = isLike;
        }


        public final List<String> getThumbs() {
            return this.thumbs;
        }

        public final void setThumbs(List<String> thumbs) {
            this.thumbs = thumbs;
        }
    }
}
