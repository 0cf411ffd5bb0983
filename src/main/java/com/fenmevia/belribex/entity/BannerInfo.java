/*
 * Plain data holder for one banner entry with an id, a display name, a banner value and jump
 * content. Each field is a String with no checks and stays null until its setter runs.
 */
package com.fenmevia.belribex.entity;

public final class BannerInfo {
    private String bannerId;
    private String bannerName;
    private String banner;
    private String jumpContent;

    public final String getBannerId() {
        return this.bannerId;
    }

    public final void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public final String getBannerName() {
        return this.bannerName;
    }

    public final void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }

    public final String getBanner() {
        return this.banner;
    }

    public final void setBanner(String banner) {
        this.banner = banner;
    }

    public final String getJumpContent() {
        return this.jumpContent;
    }

    /**
     * The parameter named action is stored into jumpContent, so getJumpContent returns it.
     */
    public final void setJumpContent(String action) {
        this.jumpContent = action;
    }
}
