/*
 * Mutable pair of a category id and a filter id that together name one filter; toString prints
 * both ids in quotes.
 */
package com.fenmevia.belribex.edit.entity;

public final class FilterFavor {
    private String categoryId;
    private String filterId;

    /**
     * Either id may be null; neither is checked.
     */
    public FilterFavor(String categoryId, String filterId) {
        this.categoryId = categoryId;
        this.filterId = filterId;
    }

    public final String getCategoryId() {
        return categoryId;
    }

    public final void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public final String getFilterId() {
        return filterId;
    }

    public final void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    @Override
    public final String toString() {
        return "FilterFavor{" +
                "categoryId='" + categoryId + '\'' +
                ", filterId='" + filterId + '\'' +
                '}';
    }
}
