package com.fenmevia.belribex.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belribex.commons.base.BaseActivity;
import com.fenmevia.belribex.edit.entity.MultiPayProduct;
import com.fenmevia.belribex.entity.VipProduct;

import java.util.ArrayList;

/**
 * The payment screen: PaymentUIFragment shows the plans (or one bundle) and the pay channels, the
 * headless PaymentFragment loads products, creates signed orders and runs PaymentManager. The UI
 * reaches the headless side through PurchaseCallback (this activity), results come back through
 * PaymentFragment.PaymentView (the UI fragment).
 */
public class PaymentActivity extends BaseActivity implements PaymentFragment.PurchaseCallback {
    private PaymentFragment paymentFragment;

    public static void start(Activity activity, String from, boolean showVipDesc) {
        activity.startActivity(intent(activity, from).putExtra("extra_show_vip_desc", showVipDesc));
    }

    public static void start(Activity activity, String from, boolean showVipDesc, MultiPayProduct bundle) {
        activity.startActivity(intent(activity, from).putExtra("extra_show_vip_desc", showVipDesc)
                .putExtra("extra_pay_bundle", bundle));
    }

    public static void start(Activity activity, String from, ArrayList<VipProduct> products) {
        activity.startActivity(intent(activity, from).putParcelableArrayListExtra("extra_pro_editions", products));
    }

    public static void start(Activity activity, String from, String fromPager, ArrayList<VipProduct> products) {
        activity.startActivity(intent(activity, from).putExtra("FROM_PAGER", fromPager)
                .putParcelableArrayListExtra("extra_pro_editions", products));
    }

    private static Intent intent(Activity activity, String from) {
        return new Intent(activity, PaymentActivity.class).putExtra("extra_start_activity_from", from);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState); // after onStart, so the plans' views stand before PaymentFragment.onCreate shows them
        PaymentUIFragment ui = (PaymentUIFragment) getSupportFragmentManager().findFragmentByTag("payment_ui");
        paymentFragment = (PaymentFragment) getSupportFragmentManager().findFragmentByTag("payment");
        if (ui == null) {
            ui = new PaymentUIFragment();
            paymentFragment = new PaymentFragment();
            paymentFragment.view = ui;
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, ui, "payment_ui")
                    .add(paymentFragment, "payment").commitNow();
        }
        paymentFragment.view = ui;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Play billing's buy screen (request 9981) answers here.
        if (paymentFragment.presenter == null || !paymentFragment.presenter.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onVipSelected(int payType, VipProduct product) {
        paymentFragment.payVip(payType, product);
    }

    @Override
    public void onMultiSelected(int payType, MultiPayProduct product) {
        paymentFragment.payMulti(payType, product);
    }

    @Override
    public void loadProducts() {
        paymentFragment.loadProducts();
    }

    @Override
    public void onCancel() {
        finish();
    }
}
