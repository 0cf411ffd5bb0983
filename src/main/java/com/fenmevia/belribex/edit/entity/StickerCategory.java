/*
 * Holds a sticker category's resource type and id, plus a jump type that starts as
 * "stickerCategory" and keeps that value until setJumpType replaces it.
 */
package com.fenmevia.belribex.edit.entity;

import java.io.Serializable;

/**
 * 动画贴纸分类资源
 * <p/>
 * stsId:贴纸所属分类
 * jumpType:跳转类型，默认stickerCategory.
 */
public final class StickerCategory implements Serializable {
    private static final long serialVersionUID = -2764750592874937976L;

    private String resourceType;

    private String stsId;
    /**
     * The only default here; resourceType and stsId start null.
     */
    private String jumpType = "stickerCategory";

    public final String getResourceType() {
        return resourceType;
    }

    public final void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * 分类id
     */
    public final String getStsId() {
        return stsId;
    }

    public final void setStsId(String stsId) {
        this.stsId = stsId;
    }

    public final String getJumpType() {
        return jumpType;
    }

    public final void setJumpType(String jumpType) {
        this.jumpType = jumpType;
    }
}
