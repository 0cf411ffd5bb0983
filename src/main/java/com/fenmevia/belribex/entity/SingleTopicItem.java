/*
 * TopicItem subclass that carries one WorkBean alongside the inherited location; unlike
 * SingleDiscoverItem it is not parcelable.
 */
package com.fenmevia.belribex.entity;

public class SingleTopicItem extends TopicItem {
    private WorkBean workBean;

    public SingleTopicItem(WorkBean workBean) {
        this.workBean = workBean;
    }

    public WorkBean getWorkBean() {
        return workBean;
    }

    public void setWorkBean(WorkBean workBean) {
        this.workBean = workBean;
    }
}
