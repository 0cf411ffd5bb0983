package com.fenmevia.belribex.store;

import static com.fenmevia.belribex.store.StoreTestSupport.signIn;
import static com.fenmevia.belribex.store.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.VipIntroductionActivity;
import com.fenmevia.belribex.adapter.VipBundleAdapter;
import com.fenmevia.belribex.payment.PaymentActivity;
import com.fenmevia.belribex.util.VipManager;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * J25 VIP intro and purchase: the intro lists the server's plans, a tap opens the payment screen, and
 * a purchase through Alipay, WeChat or QQ wallet answers unpaid (the stand-ins and the absent apps),
 * leaving the user without VIP; a payment that test code reports as paid unlocks the gate; a VIP is offered renewal.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentFlowTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();

    @Before
    public void signInAsNonVip() throws Exception {
        signIn(context, "13800000001", "secret01");
        VipManager.cacheVipInfo(null, "test");
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent intent) {
                results.add(intent.getStringExtra("extra_pay_result_status"));
            }
        }, new IntentFilter("intent_action_pay_result"));
    }

    /** The temporary VIP of a paid test and its 10 s pause of VIP requests must not reach other tests. */
    @After
    public void forgetTemporaryVip() throws Exception {
        VipManager.cacheVipInfo(null, "test");
        java.lang.reflect.Field pause = VipManager.class.getDeclaredField("lastRequestTime");
        pause.setAccessible(true);
        pause.setLong(null, 0L);
    }

    /** VIP intro -> tap the 12-month plan -> the payment screen on the intro's plans, the tapped one chosen. */
    private PaymentActivity openPaymentFromIntro() throws Exception {
        VipIntroductionActivity intro = Robolectric.buildActivity(VipIntroductionActivity.class,
                new Intent(context, VipIntroductionActivity.class).putExtra("FROM_PAGER", "test")).setup().get();
        RecyclerView list = intro.findViewById(R.id.rv_list);
        VipBundleAdapter plans = (VipBundleAdapter) list.getAdapter();
        waitFor(() -> plans.getItemCount() == 2);
        plans.onItemClickListener.onItemClick(list, 1);
        Intent payment = shadowOf(intro).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(2, payment.getParcelableArrayListExtra("extra_pro_editions").size());
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
        LinearLayout planRow = activity.findViewById(R.id.r_);
        waitFor(() -> planRow.getChildCount() == 3);
        assertTrue(planRow.getChildAt(2).isSelected());
        assertEquals("12 months", ((TextView) planRow.getChildAt(2).findViewById(R.id.a4j)).getText().toString());
        return activity;
    }

    @Test
    public void everyPlatformAnswersUnpaidAndTheGateStaysShut() throws Exception {
        PaymentActivity activity = openPaymentFromIntro();
        assertEquals(context.getString(R.string.q8), ((TextView) activity.findViewById(R.id.a8h)).getText().toString()); // a non-VIP's buy button
        // pay channel rows: sv Alipay, sz WeChat, sx QQ wallet
        int[] rows = {R.id.sv, R.id.sz, R.id.sx};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            activity.findViewById(R.id.a8h).performClick();
            int answered = i + 1;
            waitFor(() -> results.size() == answered);
            assertEquals("2", results.get(i));
        }
        assertEquals(context.getString(R.string.mk), ShadowToast.getTextOfLatestToast()); // QQ wallet, as no QQ app is there
        assertFalse(activity.isFinishing());
        assertFalse(VipManager.checkVip(context));
    }

    @Test
    public void theVipIsOfferedRenewal() throws Exception {
        signIn(context, "13800000003", "secret03");
        assertEquals(context.getString(R.string.qj), ((TextView) openPaymentFromIntro().findViewById(R.id.a8h)).getText().toString());
    }

    @Test
    public void aPaymentReportedPaidByTestCodeUnlocksTheGate() throws Exception {
        PaymentActivity activity = openPaymentFromIntro();
        // What the WeChat app would answer through WXPayEntryActivity: paid.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("app.intent.action.PAYMENT")
                .putExtra("extra_platform", "WxPay").putExtra("extra_result_code", 0).putExtra("extra_result_msg", "paid in test"));
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1", results.get(0));
        assertTrue(VipManager.checkVip(context));
    }

    @Test
    public void payTappedBeforeAnyPlanHasLoadedOrdersNothing() throws Exception {
        String server = System.getProperty(OkGo.SERVER_PROPERTY);
        System.setProperty(OkGo.SERVER_PROPERTY, "http://127.0.0.1:9/"); // the plans cannot load
        try {
            Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
            PaymentActivity.start(editor, "test", false);
            PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
            activity.findViewById(R.id.a8h).performClick();
            assertFalse(activity.isFinishing());
            assertTrue(results.isEmpty());
        } finally {
            System.setProperty(OkGo.SERVER_PROPERTY, server);
        }
    }

    @Test
    public void aLockedMaterialOpensTheVipDescriptionThenThePlans() throws Exception {
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentActivity.start(editor, "从在线滤镜库", true);
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.ci).performClick();
        LinearLayout planRow = activity.findViewById(R.id.r_);
        waitFor(() -> planRow.getChildCount() == 3);
        activity.findViewById(R.id.a8h).performClick();
        waitFor(() -> results.size() == 1);
        assertEquals("2", results.get(0));
        assertFalse(VipManager.checkVip(context));
    }
}
