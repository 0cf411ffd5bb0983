/*
 * Mutable holder for a banner placed inside a topic: three text fields for location, spacing and
 * position, and the WorkBean that supplies the banner content.
 */
package com.fenmevia.belribex.entity;

/**
 * @ClassName: TopicBannerBean
 * @Description: 专题里的banner bean
 */
public class TopicBanner {

    /**
     * location and position are Strings here, while TopicItem keeps its location as an int.
     */
    private String location;
    private String spaceLine;
    private String position;
    /**
     * The banner content is a full WorkBean held by reference, and getBannerInfo returns that same
     * object.
     */
    private WorkBean bannerInfo;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSpaceLine() {
        return spaceLine;
    }

    public void setSpaceLine(String spaceLine) {
        this.spaceLine = spaceLine;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public WorkBean getBannerInfo() {
        return bannerInfo;
    }

    public void setBannerInfo(WorkBean bannerInfo) {
        this.bannerInfo = bannerInfo;
    }
}
