/*
 * A Serializable data holder for a sticker category group: resource type, the id of the topic it
 * belongs to, and a jump type that starts as "stickerCategory". Accessors do no validation.
 */
package com.fenmevia.belribex.edit.entity;

import java.io.Serializable;

public class CommonStickerGroupBean implements Serializable {

    /**
     * Must stay fixed for previously serialized groups to deserialize.
     */
    private static final long serialVersionUID = -2764750592874937976L;

    /*
     * 资源类型
     */
    private String resourceType;
    /*
     * 贴图分类所属专题ID
     */
    private String stsId;
    /*
     * 跳转类型，默认为stickerCategory
     */
    private String jumpType = "stickerCategory";

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getStsId() {
        return stsId;
    }

    public void setStsId(String stsId) {
        this.stsId = stsId;
    }

    public String getJumpType() {
        return jumpType;
    }

    /**
     * Replaces the default; null is accepted as is.
     */
    public void setJumpType(String jumpType) {
        this.jumpType = jumpType;
    }
}
