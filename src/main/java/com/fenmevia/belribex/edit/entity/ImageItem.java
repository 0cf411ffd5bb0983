package com.fenmevia.belribex.edit.entity;

/** A template on the create page: cover image, scale (width / height) and its zip with md5. */
public class ImageItem {
    private String image;
    private String scale;
    private String zipUrl;
    private String md5;

    public String getImage() { return image; }
    public String getScale() { return scale; }
    public String getZipUrl() { return zipUrl; }
    public String getMd5() { return md5; }
}
