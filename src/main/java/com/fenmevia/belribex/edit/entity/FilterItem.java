/*
 * Describes one downloadable filter with its ids, name, preview, URL, MD5, thumbnail and local
 * path, plus a link back to its FilterCategory. The link is transient, so after Java
 * deserialization getCategoryId returns an empty string until setCategory is called again; getTag
 * builds the filter's tag from the category id and filter id.
 */
package com.fenmevia.belribex.edit.entity;

import com.fenmevia.belribex.edit.cache.ResourceJson;

import java.io.Serializable;

/**
 * 滤镜
 */
public final class FilterItem implements Serializable {

    /**
     * 此滤镜所属分类
     */
    public transient FilterCategory category;
    /**
     * 滤镜id
     */
    private String filterId;
    /**
     * 滤镜名字
     */
    private String name;
    /**
     * 滤镜预览图
     */
    private String preview;
    /**
     * 滤镜下载地址
     */
    private String url;
    /**
     * 滤镜md5
     */
    private String md5;
    /**
     * 滤镜原图
     */
    private String thumb;

    private String filterPath;

    public final String getFilterId() {
        return filterId;
    }

    public final void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getPreview() {
        return preview;
    }

    public final void setPreview(String preview) {
        this.preview = preview;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getMd5() {
        return md5;
    }

    public final void setMd5(String md5) {
        this.md5 = md5;
    }

    public final String getThumb() {
        return thumb;
    }

    public final void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public final FilterCategory getCategory() {
        return category;
    }

    public final void setCategory(FilterCategory category) {
        this.category = category;
    }

    public final String getCategoryId() {
        // An empty string, not null, stands for a missing category.
        return category == null ? "" : category.getCategoryId();
    }

    public final String getFilterPath() {
        return filterPath;
    }

    public final void setFilterPath(String filterPath) {
        this.filterPath = filterPath;
    }

    /**
     * Copies every field; the category reference is shared, not cloned. A null source throws.
     */
    public final void copyFrom(FilterItem source) {
        this.setFilterId(source.getFilterId()); //滤镜id
        this.setName(source.getName()); //滤镜名字
        this.setPreview(source.getPreview()); //滤镜预览图
        this.setMd5(source.getMd5());//滤镜md5
        this.setUrl(source.getUrl()); //滤镜下载地址
        this.setThumb(source.getThumb()); //滤镜原图
        this.setCategory(source.getCategory()); //此滤镜所属分类
        this.setFilterPath(source.getFilterPath());//滤镜路径
    }

    public final String getTag() {
        String categoryId = this.getCategoryId();
        String filterId = this.getFilterId();
        this.getMd5();
        // Category id and filter id go into the tag through ResourceJson.toJson; with no category
        // the id passed is "".
        return ResourceJson.toJson("2", categoryId, filterId);
    }
}
