package com.fenmevia.belribex.entity;

import java.util.List;

/**
 * Response holder in which every field is null until set. Here usedDecoration is a Decoration, not
 * the DecorationBean used by DecorationHomePageResult.
 */
public class DecorationCategoryResult {
    private Banner banner;
    private Decoration usedDecoration;
    private List<PersonalityCards> subjects;

    public Banner getBanner() {
        return banner;
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
    }

    public Decoration getUsedDecoration() {
        return usedDecoration;
    }

    public void setUsedDecoration(Decoration usedDecoration) {
        this.usedDecoration = usedDecoration;
    }

    public List<PersonalityCards> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<PersonalityCards> subjects) {
        this.subjects = subjects;
    }

}
