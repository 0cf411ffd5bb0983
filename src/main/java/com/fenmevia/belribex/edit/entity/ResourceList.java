/*
 * Holds a resource type string and the string entries under it; both references are stored and
 * returned as-is, and the list stays null until setList is called.
 */
package com.fenmevia.belribex.edit.entity;

import java.util.List;

/**
 * 素材资源列表
 */
public final class ResourceList {

    private String resourceType;
    private List<String> list;

    /**
     * 素材类别
     */
    public final String getResourceType() {
        return resourceType;
    }

    public final void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * 类别下的素材
     */
    public final List<String> getList() {
        return list;
    }

    public final void setList(List<String> list) {
        this.list = list;
    }
}
