/*
 * Serializable holder for one canvas layout: integer canvas width and height, default padding and
 * margin, lock, freedom and index values, plus a list of TemplateShape entries. It stores exactly
 * what callers set and checks nothing.
 */
package com.fenmevia.belribex.pins.template2;

import java.io.Serializable;
import java.util.List;

public final class CanvasTemplate implements Serializable {

    /**
     * A fixed serialVersionUID lets stored instances deserialize after compatible field changes;
     * changing it makes previously serialized data unreadable.
     */
    private static final long serialVersionUID = -7068173941829491631L;
    private int canvas_width;
    private int canvas_height;
    private int default_padding;
    private int default_margin;
    private int lock;
    /**
     * Shapes stay null until setShapes is called.
     */
    private List<TemplateShape> shapes;
    private int freedom;
    private int index;

    public final int getCanvas_width() {
        return canvas_width;
    }

    public final void setCanvas_width(int canvas_width) {
        this.canvas_width = canvas_width;
    }

    public final int getCanvas_height() {
        return canvas_height;
    }

    public final void setCanvas_height(int canvas_height) {
        this.canvas_height = canvas_height;
    }

    public final int getDefault_padding() {
        return default_padding;
    }

    public final void setDefault_padding(int default_padding) {
        this.default_padding = default_padding;
    }

    public final int getDefault_margin() {
        return default_margin;
    }

    public final void setDefault_margin(int default_margin) {
        this.default_margin = default_margin;
    }

    public final int getLock() {
        return lock;
    }

    public final void setLock(int lock) {
        this.lock = lock;
    }

    /**
     * Returns the held list itself, so changes made through it alter this template.
     */
    public final List<TemplateShape> getShapes() {
        return shapes;
    }

    public final void setShapes(List<TemplateShape> shapes) {
        this.shapes = shapes;
    }

    public final int getFreedom() {
        return freedom;
    }

    public final void setFreedom(int freedom) {
        this.freedom = freedom;
    }

    public final int getIndex() {
        return index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

}
