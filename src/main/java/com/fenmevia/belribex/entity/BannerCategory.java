/*
 * Plain holder that pairs one banner with a list of filter tags; both fields are set and read only
 * through the accessors, which do no copying and no null checks.
 */
package com.fenmevia.belribex.entity;

import java.util.List;

public final class BannerCategory {

    private BannerBean banner;                //banner
    private List<FilterTagBean> category;     //标签列表

    public final BannerBean getBanner() {
        return banner;
    }

    public final void setBanner(BannerBean bannerList) {
        this.banner = bannerList;
    }

    public final List<FilterTagBean> getCategory() {
        return category;
    }

    public final void setCategory(List<FilterTagBean> category) {
        this.category = category;
    }

}
