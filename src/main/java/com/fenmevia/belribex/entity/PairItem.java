package com.fenmevia.belribex.entity;

/**
 * Both halves stay null until they are set, and no constructor here assigns location.
 */
public class PairItem extends PositionedItem {
    private WorkEntity topItem;
    private WorkEntity bottomItem;

    public WorkEntity getTopItem() {
        return topItem;
    }

    public void setTopItem(WorkEntity topItem) {
        this.topItem = topItem;
    }

    public WorkEntity getBottomItem() {
        return bottomItem;
    }

    public void setBottomItem(WorkEntity bottomItem) {
        this.bottomItem = bottomItem;
    }
}
