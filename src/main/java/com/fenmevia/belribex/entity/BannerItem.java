/*
 * Mutable holder for one banner item's title, jump settings, type, image and link strings, plus a
 * nested Decoration detail. Every field starts null, and the setters store values exactly as
 * given.
 */
package com.fenmevia.belribex.entity;

public final class BannerItem {
    private String title;
    private String jumpType;
    private String jumpContent;
    private String type;
    /**
     * Read and written only through getBanner_img and setBanner_img; no accessor uses the name
     * image.
     */
    private String image;
    /**
     * Read and written only through getBanner_link and setBanner_link.
     */
    private String jumpUrl;
    /**
     * Held by reference, so getDetail returns the same Decoration instance that setDetail stored.
     */
    private Decoration detail;

    public final Decoration getDetail() {
        return this.detail;
    }

    public final void setDetail(Decoration detail) {
        this.detail = detail;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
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

    public final String getType() {
        return this.type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getBanner_link() {
        return this.jumpUrl;
    }

    public final void setBanner_link(String bannerLink) {
        this.jumpUrl = bannerLink;
    }

    public final String getBanner_img() {
        return this.image;
    }

    public final void setBanner_img(String bannerImg) {
        this.image = bannerImg;
    }
}
