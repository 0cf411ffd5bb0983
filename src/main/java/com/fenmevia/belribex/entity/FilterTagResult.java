/*
 * Pairs a single BannerBean with a list of FilterTagBean categories. Both stay null until set, and
 * the list is kept by reference.
 */
package com.fenmevia.belribex.entity;

import java.util.List;

public class FilterTagResult {

    private BannerBean banner;
    private List<FilterTagBean> category;

    public BannerBean getBanner() {
        return banner;
    }

    public void setBanner(BannerBean banner) {
        this.banner = banner;
    }

    public List<FilterTagBean> getCategory() {
        return category;
    }

    public void setCategory(List<FilterTagBean> category) {
        this.category = category;
    }

}
