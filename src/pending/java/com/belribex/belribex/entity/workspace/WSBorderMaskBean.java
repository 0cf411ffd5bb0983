/*
 * Describes a border mask layer, tagged as resource type "6", built from an SVG path, a colour
 * array and a visibility flag on top of the transform state in WSMatrixBean. element and savePath
 * are transient, so serialization drops them and they come back null.
 */
package com.belribex.belribex.entity.workspace;

import android.text.TextUtils;

import com.fenmevia.belribex.bpj;

import java.io.Serializable;
import java.util.List;

public class WSBorderMaskBean extends WSMatrixBean implements Serializable, Comparable<WSBorderMaskBean> {
    private static final long serialVersionUID = -4793736290990869950L;
    private String id;
    private String svgPath;
    private float[] color;
    private boolean visible = true;
    private transient bpj element;
    private transient String savePath;

    public WSBorderMaskBean(List<String> categoryIdList) {
        this.setResourceType("6");
        this.setCategoryIdList(categoryIdList);
    }

    /**
     * bean.color must be non-null, because its length is read. The array is copied entry by entry
     * so the two beans do not share it, while element is shared by reference.
     */
    public WSBorderMaskBean(WSBorderMaskBean bean) {
        super(bean);
        this.setResourceType("6");
        this.setCategoryIdList(bean.getCategoryIdList());
        this.svgPath = bean.svgPath;
        this.id = bean.id;
        this.visible = bean.visible;
        this.color = new float[bean.color.length];
        this.element = bean.element;
        for (int i = 0; i < bean.color.length; i++) {
            this.color[i] = bean.color[i];
        }
        this.savePath = bean.savePath;
    }

    public String getSvgPath() {
        return this.svgPath;
    }

    public void setSvgPath(String svgPath) {
        this.svgPath = svgPath;
    }

    public float[] getColor() {
        return this.color;
    }

    public void setColor(float[] color) {
        this.color = color;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public bpj getElement() {
        return this.element;
    }

    public void setElement(bpj element) {
        this.element = element;
    }

    public String getSavePath() {
        return this.savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /**
     * Returns -1 when either bean lacks an SVG path, either has fewer than four colour entries, or
     * the paths or visibility differ. Otherwise it compares colour entries 0 to 3 with == and
     * returns 0 only if all four match. For example, colours {1,0,0,1} and {1,0,0,0.5} give -1,
     * and any entries past index 3 are ignored.
     */
    public int compareTo(WSBorderMaskBean bean) {
        boolean isSame = true;
        if (bean == null || TextUtils.isEmpty(this.svgPath) || TextUtils.isEmpty(bean.svgPath) || this.color == null || this.color.length < 4 || bean.color == null || bean.color.length < 4 || !this.svgPath.equals(bean.svgPath) || this.visible != bean.visible) {
            return -1;
        }
        for (int i = 0; i < 4; i++) {
            isSame = this.color[i] == bean.color[i];
            if (!isSame) {
                break;
            }
        }
        return isSame ? 0 : -1;
    }
}
