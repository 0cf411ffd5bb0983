/*
 * Groups a TopicInfo header with a list of WorkBean entries and a list of TopicBanner entries.
 * TopicInfo carries type, banner, content and jump strings, plus a list of Link text-and-link
 * pairs. Every field is null until its setter runs, and lists are stored and returned by
 * reference.
 */
package com.fenmevia.belribex.entity;

import java.util.List;

public final class TopicResult {
    private TopicInfo topicInfo;
    /**
     * workList and bannerList are independent, so an empty or null list in one does not affect the
     * other.
     */
    private List<WorkBean> workList;
    private List<TopicBanner> bannerList;

    public final TopicInfo getTopicInfo() {
        return this.topicInfo;
    }

    public final void setTopicInfo(TopicInfo topicInfo) {
        this.topicInfo = topicInfo;
    }

    public final List<WorkBean> getWorkList() {
        return this.workList;
    }

    public final void setWorkList(List<WorkBean> workList) {
        this.workList = workList;
    }

    public final List<TopicBanner> getBannerList() {
        return this.bannerList;
    }

    public final void setBannerList(List<TopicBanner> bannerList) {
        this.bannerList = bannerList;
    }

    /**
     * Static nested, so it can be built on its own; it has no reference to the enclosing
     * TopicResult.
     */
    public static final class TopicInfo {
        private String type;
        private String banner;
        private String content;
        /**
         * jumpType and jumpContent are separate strings, and nothing here checks that they match.
         */
        private String jumpType;
        private String jumpContent;
        /**
         * Each Link pairs display text with a link string; the list stays null if never set.
         */
        private List<Link> routeTypeList;

        public final String getType() {
            return this.type;
        }

        public final void setType(String type) {
            this.type = type;
        }

        public final String getBanner() {
            return this.banner;
        }

        public final void setBanner(String banner) {
            this.banner = banner;
        }

        public final String getContent() {
            return this.content;
        }

        public final void setContent(String content) {
            this.content = content;
        }

        public final String getJumpType() {
            return this.jumpType;
        }

        public final void setJumpType(String jumpType) {
            this.jumpType = jumpType;
        }

        public final String getJumpContent() {
            return this.jumpContent;
        }

        public final void setJumpContent(String jumpContent) {
            this.jumpContent = jumpContent;
        }

        public final List<Link> getRouteTypeList() {
            return this.routeTypeList;
        }

        public final void setRouteTypeList(List<Link> routeTypeList) {
            this.routeTypeList = routeTypeList;
        }
    }

    /**
     * text and link are both plain strings, with no format check on link.
     */
    public static final class Link {
        private String text;
        private String link;

        public final String getText() {
            return this.text;
        }

        public final void setText(String text) {
            this.text = text;
        }

        public final String getLink() {
            return this.link;
        }

        public final void setLink(String link) {
            this.link = link;
        }
    }
}
