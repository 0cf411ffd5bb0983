/*
 * Holds the VIP home page data: an intro URL, the user's profile, a banner list, the outfit in use
 * and two category entities for headdress and card. The outfit is a DecorationBean. When it
 * arrives through setUsedDecoration, it has no session unless code attaches one, so its
 * getHeaddress returns only a headdress that is already set.
 */
package com.fenmevia.belribex.entity;

import java.util.List;

public final class VipHomeInfo {

    private String vipIntroUrl;                         // Vip中心配置的配置的专题
    private UserInfo userInfo;                          // 用户信息
    private List<BannerBean> banner;                    // 配置的banner
    private DecorationBean usedDecoration;              // 当前用户使用的搭配
    private CategoryEntity headdress;                   // 头饰
    private CategoryEntity card;                        // 名片

    public final UserInfo getUserInfo() {
        return userInfo;
    }

    public final void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public final String getVipIntroUrl() {
        return vipIntroUrl;
    }

    public final void setVipIntroUrl(String vipIntroUrl) {
        this.vipIntroUrl = vipIntroUrl;
    }

    public final List<BannerBean> getBanner() {
        return banner;
    }

    public final void setBanner(List<BannerBean> banner) {
        this.banner = banner;
    }

    /**
     * Returns the stored DecorationBean as is; its headdressId and cardId hold whatever was set on
     * it.
     */
    public final DecorationBean getUsedDecoration() {
        return usedDecoration;
    }

    public final void setUsedDecoration(DecorationBean usedDecoration) {
        this.usedDecoration = usedDecoration;
    }

    public final CategoryEntity getHeaddress() {
        return headdress;
    }

    public final void setHeaddress(CategoryEntity headdress) {
        this.headdress = headdress;
    }

    public final CategoryEntity getCard() {
        return card;
    }

    public final void setCard(CategoryEntity card) {
        this.card = card;
    }

}
