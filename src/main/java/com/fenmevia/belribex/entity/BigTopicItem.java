/*
 * A TopicItem subtype that keeps a spacing line count, one WorkBean and a position index. It also
 * sets the inherited location field. Its only constructor assigns all four values, and each setter
 * replaces a single one.
 */
package com.fenmevia.belribex.entity;

public class BigTopicItem extends TopicItem {

    /**
     * The default of 3 is always overwritten, because the one constructor assigns spaceLine.
     */
    private int spaceLine = 3;
    private WorkBean workBean;
    private int position;

    public BigTopicItem(int location, int spaceLine, WorkBean workBean, int position) {
        this.location = location;
        this.spaceLine = spaceLine;
        this.workBean = workBean;
        this.position = position;
    }

    public int getSpaceLine() {
        return spaceLine;
    }

    public void setSpaceLine(int spaceLine) {
        this.spaceLine = spaceLine;
    }

    public WorkBean getWorkBean() {
        return workBean;
    }

    public void setWorkBean(WorkBean workBean) {
        this.workBean = workBean;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
