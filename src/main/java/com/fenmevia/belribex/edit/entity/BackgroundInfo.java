package com.fenmevia.belribex.edit.entity;

/** Which material a layer uses, kept as JSON on the layer: resource type, category and id. */
public class BackgroundInfo {
    private String resourceType;
    private String categoryId;
    private String id;

    public String getResourceType() { return resourceType; }
    public void setResourceType(String resourceType) { this.resourceType = resourceType; }
    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
}
