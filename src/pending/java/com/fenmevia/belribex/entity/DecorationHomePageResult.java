/*
 * An aggregate for one page's data: user info, the decoration in use, two PersonalityCards groups
 * (headdress and card), a banner list and a VIP intro URL string. Every field is independent and
 * null until its setter runs.
 */
package com.fenmevia.belribex.entity;

import java.util.List;

public class DecorationHomePageResult {
    private DecorationUserInfo userInfo;
    private DecorationBean usedDecoration;
    private PersonalityCards headdress;
    private PersonalityCards card;
    /**
     * The banner list is stored by reference, so later edits by the caller show through getBanner.
     */
    private List<BannerBean> banner;
    private String vipIntroUrl;

    public String getVipIntroUrl() {
        return vipIntroUrl;
    }

    /**
     * The URL string is stored without any format or null check.
     */
    public void setVipIntroUrl(String vipIntroUrl) {

        this.vipIntroUrl = vipIntroUrl;
    }

    public DecorationUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(DecorationUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public List<BannerBean> getBanner() {
        return banner;
    }

    public void setBanner(List<BannerBean> banner) {
        this.banner = banner;
    }

    public DecorationBean getUsedDecoration() {
        return usedDecoration;
    }

    public void setUsedDecoration(DecorationBean usedDecoration) {
        this.usedDecoration = usedDecoration;
    }

    public PersonalityCards getHeaddress() {
        return headdress;
    }

    public void setHeaddress(PersonalityCards headdress) {
        this.headdress = headdress;
    }

    public PersonalityCards getCard() {
        return card;
    }

    public void setCard(PersonalityCards card) {
        this.card = card;
    }
}
