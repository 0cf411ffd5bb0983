/*
 * Receives the billing service binder, checks that both in-app and subscription billing are
 * supported, and only then marks the billing instance ready (state 3). After that it resumes the
 * stored purchase and starts one worker thread for each pending purchase query and each pending
 * SKU query. If either check fails or the binder call throws, state goes back to 0 and the pending
 * order is reported as result 3. A disconnect also resets the state, so the next pay binds again.
 */
package com.belribex.payment;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

 final class BillingServiceConnection implements ServiceConnection {
    final boolean finishOnFailure = true;
     final AndroidPayBilling billing;

    BillingServiceConnection(AndroidPayBilling AndroidPayBilling) {
        this.billing = AndroidPayBilling;
    }

    /**
     * Runs on the main thread. State 2 covers the time between receiving the binder and confirming
     * support; the two isBillingSupported calls are made in order, first inapp and then subs.
     */
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.billing.service = IInAppBillingService.Stub.asInterface(iBinder);
        this.billing.setState(2);
        int responseCode;
        try {
            responseCode = this.billing.service.isBillingSupported(3, this.billing.packageName, "inapp");
            if (responseCode != 0) {
                // setState(0) also clears billing.service, so a later pay calls bindService
                // instead of using this binder.
                this.billing.setState(0);
                StringBuilder stringBuilder2 = new StringBuilder("In-app billing not support <inapp>: ");
                stringBuilder2.append(responseCode);
                Log.e("AndroidPay", stringBuilder2.toString());
                if (this.finishOnFailure) {
                    this.billing.currentRequest = null;
                    this.billing.sendPayResult(3, "AndroidPay iab not support inapp");
                    return;
                }
                this.billing.parseConfig();
                return;
            }
            responseCode = this.billing.service.isBillingSupported(3, this.billing.packageName, "subs");
            if (responseCode != 0) {
                this.billing.setState(0);
                StringBuilder stringBuilder3 = new StringBuilder("In-app billing not support <subs>: ");
                stringBuilder3.append(responseCode);
                Log.e("AndroidPay", stringBuilder3.toString());
                if (this.finishOnFailure) {
                    this.billing.currentRequest = null;
                    this.billing.sendPayResult(3,  "AndroidPay iab not support subs");
                    return;
                }
                this.billing.parseConfig();
                return;
            }
            this.billing.setState(3);
        } catch (RemoteException e) {
            Log.e("AndroidPay", "In-app billing isBillingSupported RemoteException");
            this.billing.setState(0);
            if (this.finishOnFailure) {
                this.billing.currentRequest = null;
                this.billing.sendPayResult(3,  "AndroidPay isBillingSupported failed");
                return;
            }
            this.billing.parseConfig();
            return;
        }
        // A purchase and pending purchase queries together are an error; otherwise the stored
        // order continues in prepareBuy.
        if (this.billing.currentRequest != null) {
            if (this.billing.pendingQueries != null && !this.billing.pendingQueries.isEmpty()) {
                throw new IllegalStateException("AndroidPay is getting purchases");
            }
            this.billing.prepareBuy(this.billing.currentRequest);
        }
        if (!(this.billing.pendingQueries == null ||  this.billing.pendingQueries.isEmpty())) {
            for (final AndroidPayBilling.PendingPurchaseQuery pendingPurchaseQuery : this.billing.pendingQueries) {
                if (pendingPurchaseQuery != null) {
                    // Query threads start only when no purchase is in flight; otherwise this
                    // throws out of onServiceConnected.
                    if ( this.billing.currentRequest != null) {
                        throw new IllegalStateException("AndroidPay is paying");
                    } else if (pendingPurchaseQuery != null) {
                        new Thread(new PurchaseQueryRunnable(this.billing,pendingPurchaseQuery)).start();
                    }
                }
            }
        }
        if (!(this.billing.pendingSkuQueries == null ||  this.billing.pendingSkuQueries.isEmpty())) {
            for (final AndroidPayBilling.SkuQuery skuQuery : this.billing.pendingSkuQueries) {
                new Thread(new SkuQueryRunnable(this.billing,skuQuery)).start();
            }
        }
    }

    /**
     * Resets to 0 so that service and connection are cleared and the next pay binds again.
     */
    public final void onServiceDisconnected(ComponentName componentName) {
        Log.e("AndroidPay", "In-app billing service disconnected!!!");
        this.billing.setState(0);
    }
}
