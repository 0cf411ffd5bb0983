package com.fenmevia.belribex.entity;

/** A sticker picker tab: built-in (mine, hot, packages) or a server sticker category. */
public class Tag {
    private String name;
    private String tagId;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTagId() { return tagId; }
    public void setTagId(String tagId) { this.tagId = tagId; }
}
