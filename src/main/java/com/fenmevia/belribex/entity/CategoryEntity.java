package com.fenmevia.belribex.entity;

import java.util.List;

/** A decoration section (headdress, card, subject): its title, type, ids and decorations. */
public class CategoryEntity {
    private String categoryId;
    private String subjectId;
    private String type;
    private String title;
    private List<DecorationItem> list;

    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    public String getSubjectId() { return subjectId; }
    public void setSubjectId(String subjectId) { this.subjectId = subjectId; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public List<DecorationItem> getList() { return list; }
    public void setList(List<DecorationItem> list) { this.list = list; }
}
