/*
 * Drives a paid membership purchase: it loads the product list, posts a signed order request to a
 * payment server, and hands the server's reply to a PaymentManager that carries out the payment.
 * initView creates the PaymentManager, registers its receiver for local broadcasts and sets this
 * fragment as its listener, so results come back through onPaymentResult. onPaymentResult shows
 * toasts, stores ids and forwards the result to the PaymentView. loadProducts must fill the
 * products field before payVip can place an order, because createVipOrder returns early while it
 * is null. Network callbacks check isActivityAlive before UI work because a reply can arrive after
 * the host activity has started finishing.
 */
package com.fenmevia.belribex.payment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lzy.okgo.model.Response;
import com.growingio.android.sdk.b.g;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.base.BaseFragment;
import com.fenmevia.belribex.edit.entity.MultiPayProduct;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.VipProduct;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.util.ApiRequests;
import com.belribex.belribex.util.ProjectBuilder;
import com.fenmevia.belribex.util.UserSession;
import com.belribex.commons.base.DeviceInfo;
import com.belribex.commons.util.SignUtils;
import com.belribex.payment.DeviceUuid;
import com.belribex.payment.PaymentManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class PaymentFragment extends BaseFragment implements PaymentManager.PaymentListener {

    /**
     * Receives everything the fragment reports to its screen; each call on it is guarded by a null
     * check on view, so with no view the event is dropped.
     */
    public interface PaymentView {
        void showProducts(List<VipProduct> products);

        void onPayResult(int payType, int result, String message);

        void onOrderStart();

        void onError();

        void onOrderFailed();
    }

    /**
     * Declared here but not implemented by this class; its payType values match the 1 to 4 handled
     * by payVip and payMulti.
     */
    public interface PurchaseCallback {
        /**
         * @param product 购买的商品.
         */
        void onVipSelected(int payType, VipProduct product);

        void onMultiSelected(int payType, MultiPayProduct product);

        void onCancel();

        void loadProducts();
    }

    // sent as the "from" value of a vip order
    int payFrom = 1;
    /**
     * Filled by loadProducts, either from the intent extra or from the server reply, and required
     * to be non-null by createVipOrder.
     */
    private List<VipProduct> products;

    /**
     * Never assigned in this class; every use below checks it for null first.
     */
    PaymentView view;

    /**
     * Created in initView and released in onDestroy; createVipOrder, createMultiOrder and
     * queryPurchase all call its pay method, so they only work between those two points.
     */
    PaymentManager presenter;

    /**
     * Returning null gives the fragment no layout of its own, so it acts only as a controller for
     * the payment flow.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        return null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs here rather than after a view exists, so the manager and its receiver are
        // ready as soon as the fragment is created.
        initView();
    }

    @Override
    public final void onViewClick(View target) {

    }

    @Override
    public final void initView() {
        presenter = new PaymentManager();
        PaymentManager manager = presenter;
        // The manager's own receiver and filter are registered with the local broadcast manager;
        // onDestroy unregisters this same receiver object.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(manager.resultReceiver, manager.intentFilter);
        manager.listener = this;

        // When the intent carries a MultiPayProduct under this key, the product list is not loaded
        // at all; only its absence starts loadProducts.
        MultiPayProduct multiPayProduct = getActivity().getIntent().getParcelableExtra("extra_pay_bundle");
        if (multiPayProduct == null) {
            loadProducts();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        PaymentManager manager = presenter;
        // Teardown reverses initView: the receiver is unregistered and the listener cleared before
        // destroy, so the manager no longer holds this fragment afterwards.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(manager.resultReceiver);
        manager.listener = null;
        manager.destroy();
        super.onDestroy();
    }

    /**
     * Called by the manager with the pay type and a result code. Each branch below picks a toast
     * or side effect for one code, and the view then receives the raw values whenever it is set
     * and the activity is alive.
     */
    @Override
    public final void onPaymentResult(int type, int result, String message) {
        // Result 3 shows a message only for types 2, 3 and 4; for type 1, or any other type,
        // nothing is shown before forwarding.
        if (result == 3) {
            switch (type) {
                case 2: {
                    Toast t = Toast.makeText(getActivity(), R.string.mk, Toast.LENGTH_SHORT);
                    t.show();
                    g.ʻ(t);
                    break;
                }
                case 3: {
                    Toast t = Toast.makeText(getActivity(), R.string.r3, Toast.LENGTH_SHORT);
                    t.show();
                    g.ʻ(t);
                    break;
                }
                case 4: {
                    Toast t = Toast.makeText(getActivity(), R.string.ep, Toast.LENGTH_SHORT);
                    t.show();
                    g.ʻ(t);
                    break;
                }
                default:
                    break;
            }
        } else if (result == 0) {
            // Result 0 stores ids through DeviceUuid for each of 1, 2 and 3, then sets RESULT_OK
            // so the caller of this activity sees it when the activity finishes.
            Activity activity = getActivity();
            if (activity != null) {
                DeviceUuid.saveIds(activity, 1);
                DeviceUuid.saveIds(activity, 2);
                DeviceUuid.saveIds(activity, 3);
            }

            if (activity != null && !activity.isFinishing()) {
                activity.setResult(Activity.RESULT_OK);
            }
        } else if (result == 4) {
            // Results 4, and 1 or 2, each get one fixed message; any other code, for example 5,
            // reaches only the view.
            Toast t = Toast.makeText(getActivity(), R.string.aw, Toast.LENGTH_SHORT);
            t.show();
            g.ʻ(t);
        } else if (result == 2 || result == 1) {
            Toast t = Toast.makeText(getContext(), R.string.qc, Toast.LENGTH_SHORT);
            t.show();
            g.ʻ(t);
        }

        if (view != null && isActivityAlive())
            view.onPayResult(type, result, message);
    }

    /**
     * Tries the intent's product list first and goes to the server only when that path shows
     * nothing. The intent list is used only if view is already set; with view still null, the
     * request below runs even if the intent held products.
     */
    public final void loadProducts() {

        products = getActivity().getIntent().getParcelableArrayListExtra("extra_pro_editions");
        if (products != null && !products.isEmpty() && view != null) {
            view.showProducts(products);
            return;
        }

        FragmentActivity activity = getActivity();
        com.lzy.okgo.request.GetRequest request = com.lzy.okgo.OkGo.get("https://api.example/v1/".concat(String.valueOf("vip/product")));
        ApiRequests.addCommonHeaders(activity, request.getHeaders(), null);
        request.execute(
                new ApiCallback<ApiResult<VipProduct>>(VipProduct.class) {
                    @Override
                    public void onSuccess(ApiResult<VipProduct> result) {


                        // The server's list replaces any list taken from the intent. A null or
                        // empty list, or a missing view, shows the error toast and, when view is
                        // set, calls onError.
                        if (isActivityAlive()) {
                            products = result.getDataList();

                            if (products != null && !products.isEmpty() && view != null)
                                view.showProducts(products);
                            else {
                                Toast t = Toast.makeText(getActivity(), R.string.mh, Toast.LENGTH_SHORT);
                                t.show();
                                g.ʻ(t);
                                if (view != null && isActivityAlive())
                                    view.onError();
                            }
                        }

                    }

                    // A failed fetch reports onError to the view without a toast, unlike the
                    // empty-list case in onSuccess.
                    @Override
                    public void onError(Response response) {

                        new StringBuilder("getProEdition onError: ")
                                .append(response.getRawResponse() == null ? null : response.getRawResponse().message());

                        if (view != null && isActivityAlive())
                            view.onError();
                    }
                });
    }

    /**
     * Posts a signed order for a VIP product. The product must be non-null because its id is read,
     * and the products check ties this method to a prior loadProducts that stored a list.
     */
    private void createVipOrder(final int payType, final VipProduct product) {
        if (!isActivityAlive() || products == null)
            return;

        UserSession.getInstance();
        String uid = UserSession.getUid(getActivity());

        String time = System.currentTimeMillis() + "";
        // Dropping the last three digits turns milliseconds into whole seconds, for example
        // "1234567" becomes "1234".
        String ts = time.substring(0, time.length() - 3);

        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("productId", product.getProductId());
        params.put("from", String.valueOf(payFrom));
        params.put("payType", String.valueOf(payType));
        params.put("ts", ts);

        // The signature input joins uid, product id, payFrom, payType and ts in that order, then
        // SignUtils.SECRET, so changing any of these values or their order changes the sign. The
        // osid value below is sent outside the signature.
        params.put("sign"
                , SignUtils.sign(
                        uid + product.getProductId() + payFrom + payType + ts + SignUtils.SECRET));

        params.put("osid", "2");

        FragmentActivity activity = getActivity();
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post("https://pay.example/vip/getVippay.php");
        ApiRequests.addCommonHeaders(activity, request.getHeaders(), null);
        request.tag(this)
                .params(params)
                .execute(new com.lzy.okgo.callback.StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        // A null response or a null body ends the callback with no view callback
                        // at all.
                        if (!isActivityAlive() || response == null)
                            return;

                        String re = response.body();
                        if (re == null)
                            return;

                        // code starts at -1 so the catch can tell whether parsing failed before
                        // the code was read; in that case the view gets onOrderFailed and nothing
                        // else happens. If getInt succeeds but "msg" is missing, getString throws,
                        // code keeps its value and the flow continues, so {"code":0} still starts
                        // the payment.
                        int code = -1;
                        try {
                            JSONObject info = new JSONObject(re);
                            code = info.getInt("code");
                            String msg = info.getString("msg");

                            //code = 1，是创建订单失败，需要给用户提示错误
                            if (code == 1 && msg != null) {
                                Log.e("payment", "createOrder failed: " + String.valueOf(msg));

                                Toast t = Toast.makeText(getActivity(), String.valueOf(msg), Toast.LENGTH_SHORT);
                                t.show();
                                g.ʻ(t);
                            }
                        } catch (Exception e) {
                            Log.e("payment", "payment failed: " + String.valueOf(e));
                            if (code == -1) {
                                if (view != null)
                                    view.onOrderFailed();
                                return;
                            }
                        }

                        // onOrderStart fires for both code 0 and code 1 once a code was read.
                        if (view != null)
                            view.onOrderStart();

                        // Only code 0 hands the whole response body to the manager. Pay type 4
                        // never reaches this switch, because payVip routes it to queryPurchase.
                        if (code == 0) {
                            // order pay types 2 and 3 are passed to the manager as 3 and 2
                            switch (payType) {
                                case 1:
                                    presenter.pay(getActivity(), 1, re);
                                    break;
                                case 2:
                                    presenter.pay(getActivity(), 3, re);
                                    break;
                                case 3:
                                    presenter.pay(getActivity(), 2, re);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A transport failure logs the raw response message and reports
                        // onOrderFailed, the same callback used when the body cannot be parsed.
                        super.onError(response);

                        Log.e("payment", "payment create order failed: " +
                                (response.getRawResponse() == null ? null : response.getRawResponse().message()));

                        if (view != null)
                            view.onOrderFailed();
                    }
                });
    }

    /**
     * Pay types 1 to 3 place a server order with the same number they match. Type 4 runs the
     * in-app query and ignores product, and any other value does nothing.
     */
    public final void payVip(int payType, VipProduct product) {
        switch (payType) {
            case 1:
                createVipOrder(1, product);
                break;
            case 2:
                createVipOrder(2, product);
                break;
            case 3:
                createVipOrder(3, product);
                break;
            case 4:
                queryPurchase();
                break;
            default:
                break;
        }
    }

    /**
     * Works like createVipOrder for a MultiPayProduct, but sends no uid or from, adds the app
     * version and device id, and does not need the products list.
     */
    private void createMultiOrder(final int payType, final MultiPayProduct product) {
        if (!isActivityAlive())
            return;

        String time = System.currentTimeMillis() + "";
        String ts = time.substring(0, time.length() - 3);
        Map<String, String> params = new HashMap<>();

        String version = ProjectBuilder.getAppVersion(getActivity());
        DeviceInfo deviceInfo = BelribexApplication.instance.mDeviceInfo;
        // Missing device info makes Intrinsics throw here, so no request is sent without a device
        // id.
        if (deviceInfo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mDeviceInfo");
        }
        String device = deviceInfo.deviceId;

        params.put("productId", product.getId());
        params.put("payType", String.valueOf(payType));
        params.put("ts", ts);

        params.put("version", version);
        params.put("osid", "2");
        params.put("device", device);

        // The signature covers productId, payType, version, device and ts in that order, plus
        // SignUtils.SECRET; subProductIds and osid are sent outside it.
        params.put("sign"
                , SignUtils.sign(product.getId() + payType + version
                        + device + ts + SignUtils.SECRET));

        // Sub-product ids are joined with commas and no trailing comma, for example ["a","b","c"]
        // gives "a,b,c". An empty list still sends an empty value, while a null list leaves the
        // parameter out.
        List<String> subProductId = product.getSubProductIds();
        if (subProductId != null) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int m = 0; m < subProductId.size(); m++) {
                stringBuilder.append(subProductId.get(m));
                if (m < subProductId.size() - 1)
                    stringBuilder.append(",");
            }
            params.put("subProductIds", stringBuilder.toString());
        }

        FragmentActivity activity = getActivity();
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post("https://pay.example/multi/getMultiPay.php");
        ApiRequests.addCommonHeaders(activity, request.getHeaders(), null);
        request.tag(this)
                .params(params)
                .execute(new com.lzy.okgo.callback.StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        if (!isActivityAlive() || response == null)
                            return;

                        String re = response.body();
                        if (re == null)
                            return;

                        // Reply handling matches createVipOrder: -1 after a parse failure means
                        // onOrderFailed, code 1 with a msg shows it as a toast, and any code that
                        // was read calls onOrderStart.
                        int code = -1;
                        try {
                            JSONObject info = new JSONObject(re);
                            code = info.getInt("code");
                            String msg = info.getString("msg");

                            //code = 1，是创建订单失败，需要给用户提示错误
                            if (code == 1 && msg != null) {
                                Log.e("payment", "createOrder failed: " + String.valueOf(msg));

                                Toast t = Toast.makeText(getActivity(), String.valueOf(msg), Toast.LENGTH_SHORT);
                                t.show();
                                g.ʻ(t);
                            }
                        } catch (Exception e) {
                            Log.e("payment", "payment failed: " + String.valueOf(e));
                            if (code == -1) {
                                if (view != null)
                                    view.onOrderFailed();
                                return;
                            }
                        }

                        if (view != null)
                            view.onOrderStart();

                        // As in createVipOrder, only code 0 passes the reply body to the manager;
                        // this is the single point where a multi order reaches it.
                        if (code == 0) {
                            // order pay types 2 and 3 are passed to the manager as 3 and 2
                            switch (payType) {
                                case 1:
                                    presenter.pay(getActivity(), 1, re);
                                    break;
                                case 2:
                                    presenter.pay(getActivity(), 3, re);
                                    break;
                                case 3:
                                    presenter.pay(getActivity(), 2, re);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);

                        Log.e("payment", "payment create order failed: " +
                                (response.getRawResponse() == null ? null : response.getRawResponse().message()));

                        if (view != null)
                            view.onOrderFailed();
                    }
                });
    }

    /**
     * Same dispatch as payVip; type 4 also ignores the product and runs the same query as the VIP
     * path.
     */
    public final void payMulti(int payType, MultiPayProduct product) {
        switch (payType) {
            case 1:
                createMultiOrder(1, product);
                break;
            case 2:
                createMultiOrder(2, product);
                break;
            case 3:
                createMultiOrder(3, product);
                break;
            case 4:
                queryPurchase();
                break;
            default:
                break;
        }
    }

    // asks the payment manager to query the in-app "premium" purchase
    private void queryPurchase() {

        // A null app instance throws here, before any network check.
        if (BelribexApplication.getThisApp() == null) {
            Intrinsics.throwUninitializedPropertyAccessException("thisApp");
        }
        // With no network, only a toast is shown and no query starts; with network, the query
        // still needs the activity to be alive.
        if (!BelribexApplication.isNetworkAvailable()) {
            Toast t = Toast.makeText(getContext(), R.string.gh, Toast.LENGTH_SHORT);
            t.show();
            g.ʻ(t);
        } else if (isActivityAlive()) {

            // Type 4 gets a fixed request text instead of a server order: a non-consumable in-app
            // item with sku "premium".
            presenter.pay(getActivity(), 4,
                    "{\"sku\":\"premium\",\"type\":\"inapp\",\"consumable\":false}");
        }
    }

    /**
     * False once the fragment has no activity or the activity is finishing; the callbacks above
     * check it before touching the UI so that late replies leave a closing screen alone.
     */
    private boolean isActivityAlive() {
        return getActivity() != null && !getActivity().isFinishing();
    }
}
