package com.fenmevia.belribex.entity;

/** A push message: notification title and text, and the link it opens. id is set locally. */
public class PushPayload {
    private int id;
    private String title;
    private String content;
    private String jumpContent;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getJumpContent() { return jumpContent; }
    public void setJumpContent(String jumpContent) { this.jumpContent = jumpContent; }
}
