package com.fenmevia.belribex.edit.entity;

/** One material of a bundle: preview, resource type and category, colour, and its H5 page. */
public class ProductItem {
    private String productId;
    private String preview;
    private String resourceType;
    private String categoryId;
    private String color;
    private String h5Url;

    public String getProductId() { return productId; }
    public String getPreview() { return preview; }
    public String getResourceType() { return resourceType; }
    public String getCategoryId() { return categoryId; }
    public String getColor() { return color; }
    public String getH5Url() { return h5Url; }
}
