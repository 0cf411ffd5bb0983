/*
 * Groups one banner, the decoration currently in use and a list of CategoryEntity subjects. Each
 * field is null until its setter is called.
 */
package com.fenmevia.belribex.entity;

import java.util.List;

public class DecorationCategoryResult {
    private BannerItem banner;
    private Decoration usedDecoration;
    private List<CategoryEntity> subjects;

    public BannerItem getBanner() {
        return banner;
    }

    public void setBanner(BannerItem banner) {
        this.banner = banner;
    }

    public Decoration getUsedDecoration() {
        return usedDecoration;
    }

    public void setUsedDecoration(Decoration usedDecoration) {
        this.usedDecoration = usedDecoration;
    }

    public List<CategoryEntity> getSubjects() {
        return subjects;
    }

    /**
     * The list is stored by reference, so the caller's later changes to it are visible through
     * getSubjects.
     */
    public void setSubjects(List<CategoryEntity> subjects) {
        this.subjects = subjects;
    }

}
