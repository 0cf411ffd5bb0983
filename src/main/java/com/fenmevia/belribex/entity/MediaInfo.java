package com.fenmevia.belribex.entity;

import java.io.Serializable;
import java.util.List;

/** One decoration image (headdress, card, ...): size, frame count and rate, frames (dup), url. */
public class MediaInfo implements Serializable {
    private String decId;
    private String url;
    private String width;
    private String height;
    private String fps;
    private int count;
    private List<String> dup;

    public String getDecId() { return decId; }
    public void setDecId(String decId) { this.decId = decId; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getWidth() { return width; }
    public void setWidth(String width) { this.width = width; }
    public String getHeight() { return height; }
    public void setHeight(String height) { this.height = height; }
    public String getFps() { return fps; }
    public void setFps(String fps) { this.fps = fps; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public List<String> getDup() { return dup; }
    public void setDup(List<String> dup) { this.dup = dup; }
}
