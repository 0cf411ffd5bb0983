/*
 * Serializable model of one decoration layer: resource path, id, layer key, blend mode,
 * transparency and visibility, on top of the resource type and category ids kept by BaseLayer. The
 * on-screen BaseSticker is held in a transient field, so it is dropped on serialization and must
 * be set again afterwards. compareTo is a match test that returns only 0 or 1.
 */
package com.belribex.belribex.model;

import android.text.TextUtils;

import com.belribex.belribex.view.BaseSticker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StickerLayer extends BaseLayer implements Serializable, Comparable<StickerLayer> {
    private static final long serialVersionUID = -6213537561011484666L;
    private String id;
    private String path; //  资源路径
    private int blendMode;  //  混合模式
    private float transparent;  //  透明度
    private String key; //  图层键
    private transient BaseSticker element;  //  舞台元素
    private boolean visible = true;

    public StickerLayer(StickerLayer stickerLayer) {
        super(stickerLayer);
        setResourceType(stickerLayer.getResourceType());
        setCategoryIdList(stickerLayer.getCategoryIdList());
        path = stickerLayer.path;
        blendMode = stickerLayer.blendMode;
        transparent = stickerLayer.transparent;
        id = stickerLayer.id;
        key = stickerLayer.key;
        // The stage element is shared, not copied, so both layers point at the same BaseSticker.
        element = stickerLayer.element;
        visible = stickerLayer.visible;
    }

    public StickerLayer(String key, String resourceType, List<String> categoryId) {
        this.key = key;
        setResourceType(resourceType);
        this.setCategoryIdList(categoryId);
    }

    public void addCategoryIdList(List<String> categoryIdList) {
        // Merges ids into the existing list, creating the list if it is absent and skipping any id
        // already present, including repeats inside the argument. For example, [a, b] plus [b, c,
        // c] gives [a, b, c]. A null argument throws.
        List<String> oldCategoryIdList = this.getCategoryIdList();
        if (oldCategoryIdList == null) {
            oldCategoryIdList = new ArrayList<>();
            this.setCategoryIdList(oldCategoryIdList);
        }
        for (String cateId : categoryIdList) {
            if (!oldCategoryIdList.contains(cateId)) {
                oldCategoryIdList.add(cateId);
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

    public BaseSticker getElement() {
        return element;
    }

    public void setElement(BaseSticker element) {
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
    public int compareTo(StickerLayer stickerLayer) {
        // Returns 0 only if this layer's own key is non-empty and the path (null-safe), blend
        // mode, transparency, matrix check and visibility all match. The id, the other layer's key
        // and the element are not compared, and a null argument throws.
        if (!TextUtils.isEmpty(key) && TextUtils.equals(path, stickerLayer.path)
                && blendMode == stickerLayer.blendMode && transparent == stickerLayer.transparent
                && matrixCompareTo(stickerLayer) && visible == stickerLayer.visible) {
            return 0;
        }
        return 1;
    }
}
