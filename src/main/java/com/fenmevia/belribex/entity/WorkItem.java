/*
 * List entry wrapping one WorkBean with its position, a spacing value and the inherited location.
 */
package com.fenmevia.belribex.entity;

public final class WorkItem extends PositionedItem {
    private WorkBean workBean;
    /**
     * position is a separate field from the inherited location; the constructor sets the two from
     * different arguments.
     */
    private int position;
    /**
     * Defaults to 3, but the only constructor overwrites it with its spaceLine argument.
     */
    private int spaceLine = 3;

    public WorkItem(int location, int spaceLine, WorkBean workBean, int position) {
        this.location = location;
        this.spaceLine = spaceLine;
        this.workBean = workBean;
        this.position = position;
    }

    public final int getSpaceLine() {
        return this.spaceLine;
    }

    public final void setSpaceLine(int spaceLine) {
        this.spaceLine = spaceLine;
    }

    public final WorkBean getWorkBean() {
        return this.workBean;
    }

    public final void setWorkBean(WorkBean workBean) {
        this.workBean = workBean;
    }

    public final int getPosition() {
        return this.position;
    }

    public final void setPosition(int position) {
        this.position = position;
    }
}
