/*
 * A Java-serializable bean of strings plus one MediaInfo. It declares no serialVersionUID, so the
 * JVM derives one from the class shape, and any field change alters it.
 */
package com.fenmevia.belribex.entity;

import java.io.Serializable;

/**
 * One decoration (headdress, card, ...) as the purchase dialog shows it: preview and background
 * images, the image itself (url, size) and, for animated ones, extraConfig.
 */
public class Decoration implements Serializable {
    private String decId;
    private String name;
    private String preview;
    private String bgImage;
    private String url;
    /**
     * Width and height are held as strings. Turning them into numbers is left to callers, and no
     * format is checked here.
     */
    private String width;
    private String height;
    /**
     * Serializing a Decoration with a non-null extraConfig throws NotSerializableException unless
     * MediaInfo is itself serializable.
     */
    private MediaInfo extraConfig;

    public String getDecId() { return decId; }
    public void setDecId(String decId) { this.decId = decId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPreview() { return preview; }
    public void setPreview(String preview) { this.preview = preview; }
    public String getBgImage() { return bgImage; }
    public void setBgImage(String bgImage) { this.bgImage = bgImage; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getWidth() { return width; }
    public void setWidth(String width) { this.width = width; }
    public String getHeight() { return height; }
    public void setHeight(String height) { this.height = height; }
    public MediaInfo getExtraConfig() { return extraConfig; }
    public void setExtraConfig(MediaInfo extraConfig) { this.extraConfig = extraConfig; }
}
