package com.fenmevia.belribex.entity;

/**
 * Wraps one Work as a PositionedItem. workBean may be null.
 */
public final class WorkEntity extends PositionedItem{

    private Work workBean;

    public WorkEntity(Work workBean){
        this.workBean = workBean;
    }

    public final Work getWorkBean() {
        return this.workBean;
    }

    public final void setWorkBean(Work workBean) {
        this.workBean = workBean;
    }
}
