/*
 * Holds a colour layer as a float array, a visibility flag and a key string. setColor stores a
 * private copy of any array it receives, and the copy constructor goes through setColor, so copied
 * beans never share the array. getColor still returns the stored array itself.
 */
package com.belribex.belribex.entity.workspace;

import java.io.Serializable;

public class WSColorLayerBean extends WSVipBean implements Serializable, Comparable<WSColorLayerBean> {
    private static final long serialVersionUID = -7470877656363661838L;
    private float[] color;
    private boolean visible = true;
    private String key;

    public WSColorLayerBean() {
    }

    public WSColorLayerBean(WSColorLayerBean bean) {
        this.key = bean.key;
        this.setColor(bean.color);
        this.visible = bean.visible;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public float[] getColor() {
        return this.color;
    }

    public void setColor(float[] color) {
        if (color != null) {
            this.color = new float[color.length];
            System.arraycopy(color, 0, this.color, 0, color.length);
        } else {
            this.color = null;
        }
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Gives 0 only when both colours have at least four entries, visibility matches, and entries 0
     * to 3 are equal; otherwise it gives -1. The key is not compared.
     */
    public int compareTo(WSColorLayerBean bean) {
        boolean isSame = true;
        if (this.color == null || this.color.length < 4 || bean.color == null || bean.color.length < 4 || this.visible != bean.visible) {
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
