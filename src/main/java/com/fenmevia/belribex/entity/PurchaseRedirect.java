/*
 * Carries a single int, gotoPurchase, which is 0 until it is set; the class itself gives no
 * meaning to any value.
 */
package com.fenmevia.belribex.entity;

public final class PurchaseRedirect {

    private int gotoPurchase;

    public final int getGotoPurchase() {
        return gotoPurchase;
    }

    public final void setGotoPurchase(int gotoPurchase) {
        this.gotoPurchase = gotoPurchase;
    }
}
