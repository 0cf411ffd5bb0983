/*
 * Holds one page's detail: a configured banner, the user's outfit in use and a list of subjects.
 * The outfit here is a DecorationSet of MediaInfo slots, unlike VipHomeInfo, which uses the
 * database-linked DecorationBean.
 */
package com.fenmevia.belribex.entity;

import java.util.List;

public final class PageDetail {

    private BannerItem banner;                  //配置的banner
    private DecorationSet usedDecoration;       //当前用户使用的搭配
    private List<CategoryEntity> subjects;      //专题

    public final BannerItem getBanner() {
        return banner;
    }

    public final void setBanner(BannerItem banner) {
        this.banner = banner;
    }

    public final DecorationSet getUsedDecoration() {
        return usedDecoration;
    }

    public final void setUsedDecoration(DecorationSet usedDecoration) {
        this.usedDecoration = usedDecoration;
    }

    public final List<CategoryEntity> getSubjects() {
        return subjects;
    }

    public final void setSubjects(List<CategoryEntity> subjects) {
        this.subjects = subjects;
    }

}
