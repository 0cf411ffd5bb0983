/*
 * Holds a user's profile as plain strings: id, nickname, avatar, VIP flag, expiry, level and
 * growth values. Nothing is parsed or checked, so every typed use of these fields happens in
 * callers.
 */
package com.fenmevia.belribex.entity;

public final class UserInfo {

    private String uid;                     // 用户ID
    private String nickName;                // 昵称
    private String uAvatar;                 // 头像
    /**
     * The VIP flag is text, not a boolean, so callers must compare it as a string and handle null.
     */
    private String isVip;                   // 是否VIP
    private String expireDate;              // 过期时间
    private String level;                   // 等级
    private String nextLevel;               // 下一级
    /**
     * Both growth fields are strings, so a progress ratio must parse them first: "30" and "100"
     * give 30 and 100, which is 0.3. Callers must also handle null or non-numeric text.
     */
    private String growthValue;
    private String nextGrowthValue;

    public final String getUid() {
        return uid;
    }

    public final void setUid(String uid) {
        this.uid = uid;
    }

    public final String getNickName() {
        return nickName;
    }

    public final void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Keeps the lowercase u of the field name, so bean introspection of getuAvatar yields the
     * property name uAvatar.
     */
    public final String getuAvatar() {
        return uAvatar;
    }

    public final void setuAvatar(String uAvatar) {
        this.uAvatar = uAvatar;
    }

    public final String getIsVip() {
        return isVip;
    }

    public final void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public final String getLevel() {
        return level;
    }

    public final void setLevel(String level) {
        this.level = level;
    }

    public final String getNextLevel() {
        return nextLevel;
    }

    public final void setNextLevel(String nextLevel) {
        this.nextLevel = nextLevel;
    }

    public final String getExpireDate() {
        return expireDate;
    }

    public final void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public final String getGrowthValue() {
        return growthValue;
    }

    public final void setGrowthValue(String growthValue) {
        this.growthValue = growthValue;
    }

    public final String getNextGrowthValue() {
        return nextGrowthValue;
    }

    public final void setNextGrowthValue(String nextGrowthValue) {
        this.nextGrowthValue = nextGrowthValue;
    }

}
