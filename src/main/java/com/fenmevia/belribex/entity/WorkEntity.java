/*
 * Wraps a WorkBean in a PositionedItem subclass; the constructor sets the bean, and setWorkBean
 * can replace it later.
 */
package com.fenmevia.belribex.entity;

public final class WorkEntity extends PositionedItem{

    private WorkBean workBean;

    public WorkEntity(WorkBean workBean){
        this.workBean = workBean;
    }

    public final WorkBean getWorkBean() {
        return this.workBean;
    }

    public final void setWorkBean(WorkBean workBean) {
        this.workBean = workBean;
    }
}
