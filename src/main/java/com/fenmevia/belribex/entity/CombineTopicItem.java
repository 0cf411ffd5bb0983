/*
 * A TopicItem subtype holding a top and a bottom SingleTopicItem. It declares no Parcel methods of
 * its own. Both slots stay null until their setters are called.
 */
package com.fenmevia.belribex.entity;

public class CombineTopicItem extends TopicItem {
    private SingleTopicItem topItem;
    private SingleTopicItem bottomItem;

    public SingleTopicItem getTopItem() {
        return topItem;
    }

    public void setTopItem(SingleTopicItem topItem) {
        this.topItem = topItem;
    }

    public SingleTopicItem getBottomItem() {
        return bottomItem;
    }

    public void setBottomItem(SingleTopicItem bottomItem) {
        this.bottomItem = bottomItem;
    }
}
