package com.belribex.belribex.model;

import java.io.Serializable;
import java.util.List;

/**
 * Base of the project's resources: the resource type code ("2" filter, "4" text, "6" svg,
 * "7" background, ...) and the material category ids it came from.
 */
public class BaseResource implements Serializable {
    private String resourceType;
    private List<String> categoryIdList;

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public List<String> getCategoryIdList() {
        return categoryIdList;
    }

    public void setCategoryIdList(List<String> categoryIdList) {
        this.categoryIdList = categoryIdList;
    }
}
