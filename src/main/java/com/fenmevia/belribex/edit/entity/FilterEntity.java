package com.fenmevia.belribex.edit.entity;

import java.util.List;

/**
 * A row of the filter management list: type 0 a category, 1 the selected group, 2 a filter;
 * groups hold their filters in filterManagerItemList.
 */
public class FilterEntity {
    private int type;
    private String name;
    private boolean selected;
    private String categoryId;
    private String filterId;
    private int labelColor;
    private String thumb;
    private String filterPath;
    private List<FilterEntity> filterManagerItemList;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public String getCategoryId() { return categoryId; }
    public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
    public String getFilterId() { return filterId; }
    public void setFilterId(String filterId) { this.filterId = filterId; }
    public int getLabelColor() { return labelColor; }
    public void setLabelColor(int labelColor) { this.labelColor = labelColor; }
    public String getThumb() { return thumb; }
    public void setThumb(String thumb) { this.thumb = thumb; }
    public String getFilterPath() { return filterPath; }
    public void setFilterPath(String filterPath) { this.filterPath = filterPath; }
    public List<FilterEntity> getFilterManagerItemList() { return filterManagerItemList; }
    public void setFilterManagerItemList(List<FilterEntity> filterManagerItemList) { this.filterManagerItemList = filterManagerItemList; }
}
