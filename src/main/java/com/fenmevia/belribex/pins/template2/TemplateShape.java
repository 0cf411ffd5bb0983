/*
 * Serializable record of one shape: a shape string plus its CollagePoint list, both stored and
 * returned as given without checks or copies.
 */
package com.fenmevia.belribex.pins.template2;

import java.io.Serializable;
import java.util.List;

public final class TemplateShape implements Serializable {
    private static final long serialVersionUID = -7068173940183491631L;
    private String shape;
    private List<CollagePoint> points;

    public final String getShape() {
        return shape;
    }

    public final void setShape(String shape) {
        this.shape = shape;
    }

    public final List<CollagePoint> getPoints() {
        return points;
    }

    public final void setPoints(List<CollagePoint> points) {
        this.points = points;
    }

}
