/*
 * Describes one sticker layer of a workspace: its resource path, lookup key, blend mode,
 * transparency, visibility and id, along with the transform, resource type and category list held
 * by WSMatrixBean. A sticker is built either fresh from a key, resource type and category list, or
 * as a field-by-field copy of another sticker. compareTo reports only whether two stickers match
 * on these drawn properties.
 */
package com.belribex.belribex.entity.workspace;

import android.text.TextUtils;

import com.fenmevia.belribex.bpj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WSStickerBean extends WSMatrixBean implements Serializable, Comparable<WSStickerBean> {

    private static final long serialVersionUID = -6213537561011484666L;

    private String path;
    private String key;
    private int blendMode;
    private float transparent;
    private boolean visible = true;
    private String id;

    /**
     * Transient, so Java serialization does not write it and it is null in a deserialized bean
     * until setElement is called. The copy constructor gives the copy this same reference.
     */
    private transient bpj element;

    public WSStickerBean(WSStickerBean stickerBean) {
        super(stickerBean);
        setResourceType(stickerBean.getResourceType());
        setCategoryIdList(stickerBean.getCategoryIdList());
        path = stickerBean.path;
        blendMode = stickerBean.blendMode;
        transparent = stickerBean.transparent;
        id = stickerBean.id;
        key = stickerBean.key;
        element = stickerBean.element;
        visible = stickerBean.visible;
    }

    public WSStickerBean(String key, String resourceType, List<String> categoryIdList) {
        this.key = key;
        setResourceType(resourceType);
        setCategoryIdList(categoryIdList);
    }

    /**
     * Merges ids into the list from getCategoryIdList, first creating and installing an empty list
     * when none exists. Existing order is kept, and any id already present is skipped, including
     * repeats inside the argument: [a, b] merged with [b, c, c] gives [a, b, c]. A null argument
     * throws NullPointerException in the loop.
     */
    public void addCategoryIdList(List<String> categoryIdList) {
        List<String> categoryList = getCategoryIdList();
        if (categoryList == null) {
            categoryList = new ArrayList<>();
            setCategoryIdList(categoryList);
        }
        for (String categoryId : categoryIdList) {
            if (!categoryList.contains(categoryId)) {
                categoryList.add(categoryId);
            }
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(int blendMode) {
        this.blendMode = blendMode;
    }

    public float getTransparent() {
        return transparent;
    }

    public void setTransparent(float transparent) {
        this.transparent = transparent;
    }

    public bpj getElement() {
        return element;
    }

    public void setElement(bpj element) {
        this.element = element;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public int compareTo(WSStickerBean other) {
        // Returns 0 only when this key is non-empty and path, blend mode, transparency, matrix and
        // visibility all match; any difference gives 1, never a negative value. The key is checked
        // on this side only, so a bean with an empty key never returns 0, even against itself.
        if (!TextUtils.isEmpty(key)
                    && path.equals(other.path)
                    && blendMode == other.blendMode
                    && transparent == other.transparent
                    && matrixCompareTo(other)
                    && visible == other.visible) {
            return 0;
        } else {
            return 1;
        }
    }

}
