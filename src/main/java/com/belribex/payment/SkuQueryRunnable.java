/*
 * Runs one waiting SKU details query on a worker thread, removes it from the pending SKU list, and
 * always posts back to the main-thread handler.
 */
package com.belribex.payment;

import java.util.List;

 final class SkuQueryRunnable implements Runnable {
    private final AndroidPayBilling.SkuQuery query;
     final  AndroidPayBilling billing;

    SkuQueryRunnable(AndroidPayBilling AndroidPayBilling, AndroidPayBilling.SkuQuery skuQuery) {
        this.billing = AndroidPayBilling;
        this.query = skuQuery;
    }

    /**
     * The blocking querySkuDetails call runs here; only afterwards is the query removed and the
     * result posted.
     */
    public final void run() {
        final AndroidPayBilling.ResultPair<Integer, List<AndroidPayBilling.SkuDetails>> querySkuDetails = this.billing.querySkuDetails( this.query.type, this.query.skus);
        if ( this.billing.pendingSkuQueries != null) {
            this.billing.pendingSkuQueries.remove(this.query);
        }
        this.billing.handler.post(new Runnable() {
            public final void run() {
                ((Integer) querySkuDetails.first).intValue();
            }
        });
    }
}
