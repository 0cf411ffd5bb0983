/*
 * Connects the app to the Google Play In-App Billing v3 service and runs one purchase at a time
 * through it. pay parses a JSON order, binds the service through bindService when needed, and
 * prepareBuy and requestBuyIntent get a buy intent and launch it. handleActivityResult then reads
 * the signed purchase, checks it with verifySignature, consumes it if needed, and reports through
 * sendPayResult. Two fields are shared across threads: state (changed only through setState) and
 * currentRequest, which is set while an order is in flight. Every reporting path shown clears
 * currentRequest before calling sendPayResult. BillingServiceConnection, PurchaseQueryRunnable and
 * SkuQueryRunnable advance the state and run queries on worker threads.
 */
package com.belribex.payment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class AndroidPayBilling extends BasePayPlatform {
    /**
     * Has no methods; PurchaseQueryRunnable only checks whether a query's callback is null.
     */
    public interface QueryCallback {

    }
    /**
     * An owned-purchases lookup that waits for the service. type is passed unchanged to
     * queryPurchases, so it must be "inapp" or "subs".
     */
    static final class PendingPurchaseQuery {
        QueryCallback callback;
        String type;
    }
    /**
     * Holds the one order in flight. requestId is copied from the billing instance so that
     * handleActivityResult ignores results belonging to another instance.
     */
    static final class PurchaseRequest {

        final String payload;
        final boolean consumable;
        final int requestId;
        final String sku;

        final String type;

        PurchaseRequest(String sku, String type, String payload, boolean consumable, int requestId) {
            this.sku = sku;
            this.type = type;
            this.payload = payload;
            this.consumable = consumable;
            this.requestId = requestId;
        }
    }
    /**
     * In queryPurchases and querySkuDetails, first is the billing response code and second is the
     * list of items parsed so far.
     */
    static final class ResultPair<A, B> {
        final A first;
        final B second;

        ResultPair(A a, B b) {
            this.first = a;
            this.second = b;
        }
    }
    /**
     * Parses one DETAILS_LIST entry. optString turns missing keys into empty strings, and toString
     * returns the JSON exactly as received.
     */
    public static final class SkuDetails {
        private String description;
        private String freeTrialPeriod;
        private String json;
        private String price;
        private String priceAmountMicros;
        private String priceCurrencyCode;
         String productId;
        private String subscriptionPeriod;
        private String title;
        private String type;

        /**
         * Throws JSONException when str is not a JSON object. Missing fields do not throw.
         */
        public SkuDetails(String str) throws JSONException {
            this.json = str;
            JSONObject jSONObject = new JSONObject(this.json);
            this.productId = jSONObject.optString("productId");
            this.type = jSONObject.optString("type");
            this.price = jSONObject.optString("price");
            this.priceAmountMicros = jSONObject.optString("price_amount_micros");
            this.priceCurrencyCode = jSONObject.optString("price_currency_code");
            this.subscriptionPeriod = jSONObject.optString("subscriptionPeriod");
            this.freeTrialPeriod = jSONObject.optString("freeTrialPeriod");
            this.title = jSONObject.optString("title");
            this.description = jSONObject.optString("description");
        }

        public final String toString() {
            return this.json;
        }
    }
    /**
     * Parses the signed purchase JSON. productId and purchaseToken are package-visible because
     * prepareBuy, consumePurchase and queryPurchases read them.
     */
    public static final class Purchase {
        private boolean autoRenewing;
        private String developerPayload;
        private String json;
        private String orderId;
        private String packageName;
         String productId;
        private int purchaseState;
         String purchaseToken;
        private long purchaseTime;

        public Purchase(String str) throws JSONException {
            this.json = str;
            JSONObject jSONObject = new JSONObject(this.json);
            this.orderId = jSONObject.optString("orderId");
            this.packageName = jSONObject.optString("packageName");
            this.productId = jSONObject.optString("productId");
            // A missing time, state or autoRenewing field falls back to 0, 0 or false.
            this.purchaseTime = jSONObject.optLong("purchaseTime");
            this.purchaseState = jSONObject.optInt("purchaseState");
            this.developerPayload = jSONObject.optString("developerPayload");
            this.purchaseToken = jSONObject.optString("purchaseToken");
            this.autoRenewing = jSONObject.optBoolean("autoRenewing");
        }

        public final String toString() {
            return this.json;
        }
    }
    /**
     * A SKU details request that waits for the service connection; SkuQueryRunnable passes type
     * and skus to querySkuDetails.
     */
    static final class SkuQuery {
        String type;
        ArrayList<String> skus;
    }
    private ServiceConnection connection;
    /**
     * Null until onServiceConnected. setState(0) clears it again, and the next bindService call
     * needs it to be null.
     */
    IInAppBillingService service;
    private Context context2;
     String packageName;
    /**
     * Set once from hashCode and stamped into each PurchaseRequest. handleActivityResult compares
     * it to tell this instance's purchase apart.
     */
    private int requestId;
    private Activity activity;
     /**
      * Non-null from the time pay accepts an order until a result is sent. While it is set, pay
      * and the query paths refuse new work.
      */
     PurchaseRequest currentRequest;
     List<PendingPurchaseQuery> pendingQueries;
     List<SkuQuery> pendingSkuQueries;
     /**
      * Bound to the main looper, so query results from worker threads are posted back to the main
      * thread.
      */
     Handler handler;
    // 0 disconnected, 1 binding, 2 connected, 3 billing supported, 4 setup failed
    private int state = 0;
    /**
     * Built lazily from publicKeyText on the first verifySignature call and cached for later
     * calls.
     */
    private PublicKey publicKey;
    /**
     * Field initializers run after the BasePayPlatform constructor returns, so getParam is called
     * on the fully built base class.
     */
    private String publicKeyText = getParam("app_key");
    public AndroidPayBilling(Context context) {
        super(context);
        this.context2 = context;
        this.packageName = context.getPackageName();
        this.handler = new Handler(Looper.getMainLooper());
        this.requestId = hashCode();
    }

    @Override
    public String getPlatformName() {
        return "AndroidPay";
    }

    /**
     * Expects a JSON order such as
     * {"sku":"gem_10","type":"inapp","payload":"p1","consumable":true}. A missing payload reads as
     * "". A missing consumable reads as false. With state 3 the buy starts at once; otherwise the
     * order is stored and BillingServiceConnection resumes it once billing support is confirmed.
     */
    @Override
    public void pay(Activity activity, String order) {
        // Stored before any check, because requestBuyIntent later launches the buy screen from
        // this activity.
        this.activity = activity;
        synchronized (this) {
            // The setup-failed state is reported as result 3 without parsing the order.
            if (this.state == 4) {
                this.currentRequest = null;
                sendPayResult(3, "AndroidPay setup failed");
                return;
            }
        }
        try {
            JSONObject jSONObject = new JSONObject(order);
            String optString = jSONObject.optString("sku");
            String optString2 = jSONObject.optString("type");
            String optString3 = jSONObject.optString("payload");
            boolean optBoolean = jSONObject.optBoolean("consumable");
            // An empty sku, or a type other than "inapp" or "subs", is reported as result 1 with
            // the raw order as its message.
            if (TextUtils.isEmpty(optString) || !("inapp".equals(optString2) || "subs".equals(optString2))) {
                Log.e("AndroidPay", "AndroidPay order is invalid: " + order);
                this.currentRequest = null;
                sendPayResult(1, order);
                return;
            }
            PurchaseRequest purchaseRequest = this.currentRequest;
            // The same order is already in progress
            if (purchaseRequest != null &&  purchaseRequest.sku.equals(optString) && this.currentRequest.type.equals(optString2) &&  this.currentRequest.payload.equals(optString3) && this.currentRequest.consumable == optBoolean) {
                // A repeated call with exactly the same order returns without sending a result,
                // and the first attempt completes it.
                return;
            }
            // The check and the assignment of currentRequest happen under one lock, so two callers
            // cannot both start a purchase.
            synchronized (this) {
                if (this.currentRequest != null) {
                    // These IllegalStateExceptions are not caught here and reach the caller of
                    // pay.
                    throw new IllegalStateException("AndroidPay is paying");
                } else if (this.pendingQueries != null && !this.pendingQueries.isEmpty()) {
                    throw new IllegalStateException("AndroidPay is getting purchases");
                } else {
                    this.currentRequest = new PurchaseRequest(optString, optString2, optString3, optBoolean, this.requestId);
                    // State 3 means billing support was confirmed. Otherwise bindService is
                    // called, and it does nothing while a bind is already under way.
                    if (this.state == 3) {
                        prepareBuy( this.currentRequest);
                    } else {
                        bindService();
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("AndroidPay", "AndroidPay parse order failed: " + order, e);
            this.currentRequest = null;
            sendPayResult(1, order);
        }
    }

    /**
     * Returns false for other request codes, or when no request of this instance is in flight, so
     * other handlers can take the result; returns true once it has handled the result. resultCode
     * 0 and -1 are Activity.RESULT_CANCELED and RESULT_OK.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 9981 || this.currentRequest == null ||  this.currentRequest.requestId != this.requestId) {
            return false;
        }
        if (data == null) {
            this.currentRequest = null;
            sendPayResult(1, "AndroidPay handleActivityResult data is null");
            return true;
        }
        // getExtras() returns null for an intent with no extras, so data must carry extras. A
        // missing RESPONSE_CODE counts as 0.
        int responseCode = getIntentResponseCode(data);
        final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // A cancel from the activity, or billing response 1, is reported as result 2.
        if (resultCode == 0 || responseCode == 1) {
            this.currentRequest = null;
            sendPayResult(2, "AndroidPay canceled");
        } else if (resultCode == -1) {
            if (responseCode == 0) {
                if (purchaseData == null) {
                    this.currentRequest = null;
                    sendPayResult(1, "AndroidPay purchase is null");
                } else if (signature == null) {
                    this.currentRequest = null;
                    sendPayResult(1, "AndroidPay signature is null");
                } else if (verifySignature(purchaseData, signature)) {
                    // A consumable in-app item is consumed on a worker thread because
                    // consumePurchase blocks on a binder call. currentRequest stays set until
                    // consumption finishes, and result 0 follows whatever response code the
                    // consume call returned.
                    if ("inapp".equals(this.currentRequest.type) &&  this.currentRequest.consumable) {
                        StringBuilder stringBuilder = new StringBuilder("AndroidPay auto consume purchased item: ");
                        stringBuilder.append(this.currentRequest.sku);
                        Purchase purchase = null;
                        try {
                            purchase = new Purchase(purchaseData);
                        } catch (JSONException e) {
                            Log.e("AndroidPay", "AndroidPay handleActivityResult parse purchase failed");
                        }
                        if (purchase != null) {
                            final Purchase purchase2 = purchase;
                            new Thread(new Runnable() {
                                public final void run() {
                                    AndroidPayBilling.this.consumePurchase(purchase2);
                                    AndroidPayBilling.this.currentRequest = null;
                                    AndroidPayBilling.this.sendPayResult(0, purchaseData);
                                }
                            }).start();
                            return true;
                        }
                        // If the purchase JSON does not parse, it is reported as successful
                        // without being consumed.
                        this.currentRequest = null;
                        sendPayResult(0, purchaseData);
                        return true;
                    }
                    // Subscriptions and non-consumable items are reported at once, with the signed
                    // JSON as the message.
                    this.currentRequest = null;
                    sendPayResult(0, purchaseData);
                } else {
                    this.currentRequest = null;
                    sendPayResult(1,"AndroidPay purchase verification failed");
                }
            } else if (responseCode == 3) {
                this.currentRequest = null;
                sendPayResult(3, "AndroidPay api not support");
            } else if (responseCode == 7) {
                this.currentRequest = null;
                sendPayResult(4, "AndroidPay duplicated");
            } else {
                StringBuilder stringBuilder2 = new StringBuilder("AndroidPay failed: ");
                stringBuilder2.append(responseCode);
                this.currentRequest = null;
                sendPayResult(1,stringBuilder2.toString());
            }
        } else {
            this.currentRequest = null;
            sendPayResult(1, "AndroidPay failed");
        }
        return true;
    }

    @Override
    public void destroy() {
        if (this.connection != null && this.context2 != null) {
            try {
                this.context2.unbindService(this.connection);
            } catch (Exception e) {
            }
        }
        setState(0);
    }

    /**
     * Synchronized with the blocks in pay. Going back to 0 drops the service and connection, so
     * stale bindings are not reused.
     */
    final synchronized void setState(int i) {
        this.state = i;
        if (i == 0) {
            this.service = null;
            this.connection = null;
        }
    }

    /**
     * Does nothing when a service exists or a bind is under way. State 1 is set before the lookup
     * so that repeated calls do not bind twice. If no Play Store billing service resolves, state
     * returns to 0 and result 3 is reported. Flag 1 is Context.BIND_AUTO_CREATE.
     */
    private void bindService() {
        if (this.service == null && this.state != 1) {
            setState(1);
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            intent.setPackage("com.android.vending");
            List<ResolveInfo> queryIntentServices = this.context2.getPackageManager().queryIntentServices(intent, 0);
            if (queryIntentServices == null || queryIntentServices.isEmpty()) {
                setState(0);
                Log.e("AndroidPay", "In-app billing service not available!!!");
                this.currentRequest = null;
               sendPayResult(3,  "AndroidPay service not available");
                return;
            }
            this.connection = new BillingServiceConnection(this);
            this.context2.bindService(intent, this.connection, 1);
        }
    }

    // Drops the pending queries; fails while a purchase is in progress
     void parseConfig() {
        // Throws only when a purchase is in flight and at least one purchase query is waiting. SKU
        // queries below are cleared without that check.
        if (this.pendingQueries != null && !this.pendingQueries.isEmpty()) {
            for (PendingPurchaseQuery pendingPurchaseQuery : this.pendingQueries) {
                if (this.currentRequest != null) {
                    throw new IllegalStateException("AndroidPay is paying");
                }
                new ArrayList<>();
            }
            this.pendingQueries.clear();
        }
        if (this.pendingSkuQueries != null && !this.pendingSkuQueries.isEmpty()) {
            for (SkuQuery skuQuery : this.pendingSkuQueries) {
                new ArrayList<>();
            }
            this.pendingSkuQueries.clear();
        }
    }

     /**
      * Subscriptions and non-consumable items go straight to requestBuyIntent. For consumable
      * items, both the owned-item lookup and the buy request run on a new worker thread, so
      * requestBuyIntent runs off the main thread in that case.
      */
     void prepareBuy(final PurchaseRequest purchaseRequest) {
        if ("subs".equals(purchaseRequest.type) || !purchaseRequest.consumable) {
            requestBuyIntent(purchaseRequest);
            return;
        }
        // Consume an already owned item of the same sku before buying it again
        new Thread(new Runnable() {
            public final void run() {
                Purchase purchase = null;
                // The response code of queryPurchases is ignored. On an error its list is empty,
                // no item is consumed, and the buy still goes ahead.
                Iterator iterator  = ((List) queryPurchases("inapp").second).iterator();
                while (iterator.hasNext()) {
                    Purchase purchase2 = (Purchase) iterator.next();
                    // Only the first owned purchase whose productId matches the sku is consumed.
                    if (purchaseRequest.sku.equals(purchase2.productId)) {
                        purchase = purchase2;
                        break;
                    }
                }
                if (purchase != null) {
                    StringBuilder stringBuilder = new StringBuilder("AndroidPay getBuyIntent auto consume purchase: ");
                    stringBuilder.append(purchaseRequest.sku);
                    AndroidPayBilling.this.consumePurchase(purchase);
                }
                requestBuyIntent(purchaseRequest);
            }
        }).start();
    }

    /**
     * Calls getBuyIntent with API version 3. Response 7 is reported as result 4, and any other
     * nonzero code, a null bundle or a null BUY_INTENT is reported as result 1. On success the buy
     * screen is launched with request code 9981, which handleActivityResult matches.
     */
    private void requestBuyIntent(PurchaseRequest purchaseRequest) {
        StringBuilder stringBuilder = new StringBuilder("AndroidPay getBuyIntent ");
        stringBuilder.append(purchaseRequest.type);
        stringBuilder.append("/");
        stringBuilder.append(purchaseRequest.sku);
        Bundle bundle = null;
        try {
            bundle = this.service.getBuyIntent(3, this.packageName, purchaseRequest.sku, purchaseRequest.type, purchaseRequest.payload);
        } catch (RemoteException e) {
            Log.e("AndroidPay", "In-app billing getBuyIntent RemoteException");
            this.currentRequest = null;
            sendPayResult(1, "AndroidPay getBuyIntent failed");
            return;
        }
        if (bundle == null) {
            this.currentRequest = null;
            sendPayResult(1, "AndroidPay getBuyIntent result bundle is null");
            return;
        }
        int bundleResponseCode = getBundleResponseCode(bundle);
        if (bundleResponseCode != 0) {
            if (bundleResponseCode == 7) {
                this.currentRequest = null;
                sendPayResult(4, "AndroidPay duplicated");
                return;
            }
            StringBuilder stringBuilder2 = new StringBuilder("AndroidPay getBuyIntent failed: ");
            stringBuilder2.append(bundleResponseCode);
            this.currentRequest = null;
            sendPayResult(1, stringBuilder2.toString());
            return;
        }
        PendingIntent pendingIntent = (PendingIntent) bundle.getParcelable("BUY_INTENT");
        if (pendingIntent == null) {
            this.currentRequest = null;
            sendPayResult(1,  "AndroidPay getBuyIntent result PendingIntent is null");
            return;
        }
        StringBuilder stringBuilder3 = new StringBuilder("AndroidPay launching buy intent for ");
        stringBuilder3.append(purchaseRequest.type);
        stringBuilder3.append("/");
        stringBuilder3.append(purchaseRequest.sku);
        try {
            this.activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 9981, new Intent(), 0, 0, 0);
            // Cleared after launching so the activity is not kept. On a send failure it stays
            // referenced until the next pay.
            this.activity = null;
        } catch (IntentSender.SendIntentException e2) {
            this.currentRequest = null;
            sendPayResult(1, "AndroidPay getBuyIntent launching buy intent failed");
        }
    }

     /**
      * Returns the billing response code, where 0 means consumed. A RemoteException is mapped to
      * 3, the same value the service uses for billing unavailable. The call blocks, and callers
      * here run it on worker threads.
      */
     int consumePurchase(Purchase purchase) {
        StringBuilder stringBuilder;
        StringBuilder stringBuilder2 = new StringBuilder("AndroidPay consumePurchase: ");
        stringBuilder2.append(purchase.productId);
        try {
            int responseCode = this.service.consumePurchase(3, this.packageName, purchase.purchaseToken);
            if (responseCode == 0) {
                stringBuilder = new StringBuilder("AndroidPay consumePurchase success: ");
                stringBuilder.append(purchase.productId);
                return responseCode;
            }
            stringBuilder = new StringBuilder("AndroidPay consumePurchase failed: ");
            stringBuilder.append(purchase.productId);
            stringBuilder.append("/");
            stringBuilder.append(responseCode);
            Log.e("AndroidPay", stringBuilder.toString());
            return responseCode;
        } catch (RemoteException e) {
            Log.e("AndroidPay", "In-app billing consumePurchase RemoteException");
            return 3;
        }
    }

     /**
      * Pages through getPurchases starting with a null continuation token. For example, one page
      * with two items and a token, then a page with one item and no token, gives code 0 and three
      * purchases. An error on a later page returns its code together with the items from earlier
      * pages.
      */
     ResultPair<Integer, List<Purchase>> queryPurchases(String type) {
        String str = null;
        StringBuilder stringBuilder;
        List arrayList = new ArrayList();
        do {
            stringBuilder = new StringBuilder("AndroidPay getPurchases ");
            stringBuilder.append(type);
            stringBuilder.append(", token: ");
            stringBuilder.append(str);
            Bundle bundle = null;
            try {
                bundle = this.service.getPurchases(3, this.packageName, type, str);
            } catch (RemoteException e) {
                Log.e("AndroidPay", "In-app billing getPurchases RemoteException");
                return new ResultPair(Integer.valueOf(3), arrayList);
            }
            // A null bundle is treated like a RemoteException and returns code 3.
            if (bundle == null) {
                return new ResultPair(Integer.valueOf(3), arrayList);
            }
            int code = getBundleResponseCode(bundle);
            if(code != 0){
                return new ResultPair(Integer.valueOf(code), arrayList);
            }
            // code is 0 at this point, so missing or null lists return success with whatever was
            // gathered so far.
            if (!bundle.containsKey("INAPP_PURCHASE_ITEM_LIST") || !bundle.containsKey("INAPP_PURCHASE_DATA_LIST") || !bundle.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                return new ResultPair(Integer.valueOf(code), arrayList);
            }
            ArrayList<String> stringArrayList = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> stringArrayList2 = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> stringArrayList3 = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (stringArrayList == null || stringArrayList2 == null || stringArrayList3 == null) {
                return new ResultPair(Integer.valueOf(code), arrayList);
            }
            // The size comes from the data list. The item and signature lists are read at the same
            // index, so they must be at least as long.
            int size = stringArrayList2.size();
            stringBuilder = new StringBuilder("Owned ");
            stringBuilder.append(type);
            stringBuilder.append(": ");
            stringBuilder.append(Arrays.toString(stringArrayList.toArray(new String[size])));
            int i = 0;
            while (i < size) {
                String str2 = stringArrayList2.get(i);
                String str3 = stringArrayList3.get(i);
                String str4 = stringArrayList.get(i);
                // Entries that fail signature checks or JSON parsing are dropped, and the rest of
                // the page is still processed.
                if (verifySignature(str2, str3)) {
                    try {
                        Purchase purchase = new Purchase(str2);
                        // A purchase with an empty purchaseToken is still added, even though
                        // consumePurchase would send that empty token.
                        if (TextUtils.isEmpty(purchase.purchaseToken)) {
                            stringBuilder = new StringBuilder("Sku empty/null purchaseToken: ");
                            stringBuilder.append(type);
                            stringBuilder.append("/");
                            stringBuilder.append(str4);
                        }
                        arrayList.add(purchase);
                    } catch (JSONException e2) {
                        Log.e("AndroidPay", "Parse purchase failed. Not adding item.");
                    }
                } else {
                    Log.e("AndroidPay", "Purchase signature verification failed. Not adding item.");
                }
                i++;
            }
            // A null token ends the loop; otherwise the next page is requested with this token.
            str = bundle.getString("INAPP_CONTINUATION_TOKEN");
        } while (str != null);
        return new ResultPair(Integer.valueOf(0), arrayList);
    }

     /**
      * Makes one getSkuDetails call with the skus under ITEM_ID_LIST and does not page. Entries
      * that fail to parse are skipped. arrayList2 collects product ids only for the summary text.
      */
     ResultPair<Integer, List<SkuDetails>> querySkuDetails(String type, ArrayList<String> skus) {
        StringBuilder stringBuilder = new StringBuilder("AndroidPay getSkuDetails: ");
        stringBuilder.append(type);
        stringBuilder.append(", ");
        stringBuilder.append(Arrays.toString(skus.toArray(new String[skus.size()])));
        List arrayList = new ArrayList();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle response = null;
        try {
            response = this.service.getSkuDetails(3, this.packageName, type, bundle);
        } catch (RemoteException e) {
            Log.e("AndroidPay", "In-app billing getSkuDetails RemoteException");
            return new ResultPair(Integer.valueOf(3), arrayList);
        }
        if (response == null) {
            return new ResultPair(Integer.valueOf(3), arrayList);
        }
        int bundleResponseCode = getBundleResponseCode(response);
        if (bundleResponseCode != 0) {
            return new ResultPair(Integer.valueOf(bundleResponseCode), arrayList);
        }
        if (!response.containsKey("DETAILS_LIST")) {
            return new ResultPair(Integer.valueOf(bundleResponseCode), arrayList);
        }
        ArrayList<String> stringArrayList = response.getStringArrayList("DETAILS_LIST");
        if (stringArrayList == null) {
            return new ResultPair(Integer.valueOf(bundleResponseCode), arrayList);
        }
        List arrayList2 = new ArrayList();
        int size = stringArrayList.size();
        // i is always 0 here, because every nonzero code has already returned.
        int i = bundleResponseCode;
        int i2 = 0;
        while (i2 < size) {
            try {
                SkuDetails skuDetails = new SkuDetails((String) stringArrayList.get(i2));
                arrayList.add(skuDetails);
                arrayList2.add(skuDetails.productId);
            } catch (JSONException e2) {
                Log.e("AndroidPay", "Parse sku details failed. Not adding item.");
            }
            i2++;
        }
        StringBuilder stringBuilder2 = new StringBuilder("SkuDetails: ");
        stringBuilder2.append(type);
        stringBuilder2.append(", ");
        stringBuilder2.append(Arrays.toString(arrayList2.toArray(new String[arrayList2.size()])));
        return new ResultPair(Integer.valueOf(i), arrayList);
    }

    /**
     * A missing RESPONSE_CODE counts as 0. A Long is narrowed by a cast, and any other type throws
     * a RuntimeException that callers do not catch.
     */
    private static int getBundleResponseCode(Bundle bundle) {
        Object obj = bundle.get("RESPONSE_CODE");
        if (obj == null) {
            return 0;
        }
        if (obj instanceof Integer) {
            return ((Integer) obj).intValue();
        }
        if (obj instanceof Long) {
            return (int) ((Long) obj).longValue();
        }
        StringBuilder stringBuilder = new StringBuilder("Unexpected type for IAB bundle response code: ");
        stringBuilder.append(obj.getClass().getName());
        throw new RuntimeException(stringBuilder.toString());
    }

    private static int getIntentResponseCode(Intent intent) {
        Object obj = intent.getExtras().get("RESPONSE_CODE");
        if (obj == null) {
            return 0;
        }
        if (obj instanceof Integer) {
            return ((Integer) obj).intValue();
        }
        if (obj instanceof Long) {
            return (int) ((Long) obj).longValue();
        }
        StringBuilder stringBuilder = new StringBuilder("Unexpected type for IAB intent response code: ");
        stringBuilder.append(obj.getClass().getName());
        throw new RuntimeException(stringBuilder.toString());
    }

    /**
     * Verifies a SHA1withRSA signature over str.getBytes(), which uses the platform default
     * charset, against a Base64 signature decoded with flag 2 (NO_WRAP). Empty inputs and
     * SignatureException return false. An invalid key throws IllegalArgumentException to the
     * caller.
     */
    private boolean verifySignature(String str, String str2) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str2)) {
            Log.e("AndroidPay", "Purchase verification failed: missing data.");
            return false;
        }
        if (this.publicKey == null) {
            this.publicKey = createPublicKey(this.publicKeyText);
        }
        try {
            Signature instance = Signature.getInstance("SHA1withRSA");
            instance.initVerify(this.publicKey);
            instance.update(str.getBytes());
            if (instance.verify(Base64.decode(str2, 2))) {
                return true;
            }
            Log.e("AndroidPay", "Signature verification failed.");
            return false;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e2) {
            throw new IllegalArgumentException(e2);
        } catch (SignatureException e3) {
            Log.e("AndroidPay", "Signature exception.");
            return false;
        }
    }

    /**
     * Decodes a Base64 X.509 SubjectPublicKeyInfo blob into an RSA key. Malformed Base64 or a bad
     * key spec ends in IllegalArgumentException.
     */
    private static PublicKey createPublicKey(String str) {
        try {
            byte[] decode = Base64.decode(str, 2);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decode));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e2) {
            throw new IllegalArgumentException(e2);
        }
    }
}
