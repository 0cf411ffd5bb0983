package com.fenmevia.belribex.pins.model.poster;

/** One tab of the poster store (missing class, written from PosterSelectActivity's calls). */
public class Category {
    private String categoryId;
    private String name;

    public String getCategoryId() { return categoryId; }
    public String getName() { return name; }
}
