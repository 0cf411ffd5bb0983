/*
 * A Java-serializable group of six DecorationDetail slots: headdress, bubble, card, effect, theme
 * and cover. Each slot is independent and may be null. The getters and setters read and replace
 * one slot at a time.
 */
package com.fenmevia.belribex.entity;

import java.io.Serializable;

public class Decoration implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized forms readable after compatible field
     * changes. Changing this number makes deserializing older data fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -7018374918269907541L;

    /**
     * Serializing fails with NotSerializableException if any non-null slot holds a
     * DecorationDetail that is not serializable.
     */
    private DecorationDetail headdress;
    private DecorationDetail bubble;
    private DecorationDetail card;
    private DecorationDetail effect;
    private DecorationDetail theme;
    private DecorationDetail cover;

    public DecorationDetail getHeaddress() {
        return headdress;
    }

    public void setHeaddress(DecorationDetail headdress) {
        this.headdress = headdress;
    }

    public DecorationDetail getBubble() {
        return bubble;
    }

    public void setBubble(DecorationDetail bubble) {
        this.bubble = bubble;
    }

    public DecorationDetail getCard() {
        return card;
    }

    public void setCard(DecorationDetail card) {
        this.card = card;
    }

    public DecorationDetail getEffect() {
        return effect;
    }

    public void setEffect(DecorationDetail effect) {
        this.effect = effect;
    }

    public DecorationDetail getTheme() {
        return theme;
    }

    public void setTheme(DecorationDetail theme) {
        this.theme = theme;
    }

    public DecorationDetail getCover() {
        return cover;
    }

    public void setCover(DecorationDetail cover) {
        this.cover = cover;
    }
}
