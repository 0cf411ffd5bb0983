package com.fenmevia.belribex.entity;

/** A template category tab (template/category). */
public class Category2 {
    private String categoryId;
    private String name;

    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
