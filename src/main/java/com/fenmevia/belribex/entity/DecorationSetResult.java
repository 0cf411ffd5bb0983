/*
 * Holds a single int, gotoPurchase, which this class never interprets.
 */
package com.fenmevia.belribex.entity;

public class DecorationSetResult {
    private int gotoPurchase;

    public int getGotoPurchase() {
        return gotoPurchase;
    }

    public void setGotoPurchase(int gotoPurchase) {
        this.gotoPurchase = gotoPurchase;
    }
}
