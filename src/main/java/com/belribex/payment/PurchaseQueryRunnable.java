/*
 * Runs one waiting owned-purchases query on a worker thread, removes it from the billing
 * instance's pending list, and posts to the main-thread handler when the query has a callback.
 */
package com.belribex.payment;

import java.util.List;

 final class PurchaseQueryRunnable implements Runnable {
    final AndroidPayBilling.PendingPurchaseQuery query;
      final AndroidPayBilling billing ;
    PurchaseQueryRunnable(AndroidPayBilling AndroidPayBilling,AndroidPayBilling.PendingPurchaseQuery pendingPurchaseQuery) {

        this.billing = AndroidPayBilling;
        this.query = pendingPurchaseQuery;
    }

    /**
     * The query is removed after queryPurchases returns, so pay keeps refusing orders until the
     * lookup finishes.
     */
    public final void run() {
        final AndroidPayBilling.ResultPair<Integer, List<AndroidPayBilling.Purchase>> result = this.billing.queryPurchases( this.query.type);
        if ( this.billing.pendingQueries != null) {
            this.billing.pendingQueries.remove(this.query);
        }
        if (this.query.callback != null) {
            this.billing.handler.post(new Runnable() {
                public final void run() {
                    ((Integer) result.first).intValue();
                }
            });
        }
    }
}
