package com.fenmevia.belribex.edit.entity;

import java.io.Serializable;

/** A material handed to the editor with a photo (MediaItem.assetsBean): a chosen sticker. */
public class AssetsBean implements Serializable {
    private String resourceType;
    private String categoryId;
    private String url;
    private int blendModeValue;

    public String getResourceType() { return resourceType; }
    public void setResourceType(String resourceType) { this.resourceType = resourceType; }
    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getBlendModeValue() { return blendModeValue; }
    public void setBlendModeValue(int blendModeValue) { this.blendModeValue = blendModeValue; }
}
