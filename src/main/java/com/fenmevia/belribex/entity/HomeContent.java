/*
 * Holds the three lists of home content: banners, topics and works. Each list is stored and
 * returned as is and stays null until its setter runs.
 */
package com.fenmevia.belribex.entity;

import java.util.List;

public final class HomeContent {
    private List<BannerInfo> bannerList;
    private List<Topic> topicList;
    private List<WorkBean> workList;

    public final List<BannerInfo> getBannerList() {
        return this.bannerList;
    }

    public final void setBannerList(List<BannerInfo> bannerList) {
        this.bannerList = bannerList;
    }

    public final List<Topic> getTopicList() {
        return this.topicList;
    }

    public final void setTopicList(List<Topic> topicList) {
        this.topicList = topicList;
    }

    public final List<WorkBean> getWorkList() {
        return this.workList;
    }

    public final void setWorkList(List<WorkBean> workList) {
        this.workList = workList;
    }
}
