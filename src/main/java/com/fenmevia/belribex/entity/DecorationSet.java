/*
 * Serializable record of the outfit in current use, with six independent MediaInfo slots for
 * headdress, card, bubble, effect, theme and cover. Any slot may be null, and no accessor checks
 * or copies values.
 */
package com.fenmevia.belribex.entity;

import java.io.Serializable;

/**
 * @description 当前使用的搭配
 */
public final class DecorationSet implements Serializable {
    /**
     * Fixed so that serialized instances stay readable while the fields stay compatible; changing
     * it makes earlier serialized forms fail to deserialize. Serializing an instance with a
     * non-null slot also requires MediaInfo to be Serializable.
     */
    private static final long serialVersionUID = -7018374918269907541L;
    private MediaInfo headdress;        //头饰
    private MediaInfo card;             //名片
    private MediaInfo bubble;           //气泡
    private MediaInfo effect;           //特效
    private MediaInfo theme;            //标签
    private MediaInfo cover;            //照片封面

    public final MediaInfo getHeaddress() {
        return headdress;
    }

    public final void setHeaddress(MediaInfo headdress) {
        this.headdress = headdress;
    }

    public final MediaInfo getBubble() {
        return bubble;
    }

    public final void setBubble(MediaInfo bubble) {
        this.bubble = bubble;
    }

    public final MediaInfo getCard() {
        return card;
    }

    public final void setCard(MediaInfo card) {
        this.card = card;
    }

    public final MediaInfo getEffect() {
        return effect;
    }

    public final void setEffect(MediaInfo effect) {
        this.effect = effect;
    }

    public final MediaInfo getTheme() {
        return theme;
    }

    public final void setTheme(MediaInfo theme) {
        this.theme = theme;
    }

    public final MediaInfo getCover() {
        return cover;
    }

    public final void setCover(MediaInfo cover) {
        this.cover = cover;
    }

}
