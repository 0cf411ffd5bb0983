package com.fenmevia.belribex.entity;

import java.io.Serializable;

/** A decoration in a member list: name, thumbnail, state ("1" in use, "2" owned) and its detail. */
public class DecorationItem implements Serializable {
    private String name;
    private String decorationThumb;
    private String state;
    private Decoration detail;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDecorationThumb() { return decorationThumb; }
    public void setDecorationThumb(String decorationThumb) { this.decorationThumb = decorationThumb; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public Decoration getDetail() { return detail; }
    public void setDetail(Decoration detail) { this.detail = detail; }
}
