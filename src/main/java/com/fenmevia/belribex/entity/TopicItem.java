/*
 * Base item with an int location, kept protected so subclasses such as SingleTopicItem can read it
 * directly.
 */
package com.fenmevia.belribex.entity;

public class TopicItem {
    protected int location;

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }
}
