/*
 * Base class whose protected location lets subclasses such as WorkItem set it directly.
 */
package com.fenmevia.belribex.entity;

public class PositionedItem {

    protected int location;

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }
}
