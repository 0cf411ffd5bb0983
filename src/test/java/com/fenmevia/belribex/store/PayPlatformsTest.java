package com.fenmevia.belribex.store;

import static com.fenmevia.belribex.store.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.android.vending.billing.IInAppBillingService;

import com.belribex.payment.PaymentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * J25 billing: each of PaymentManager's four platforms answers an order unpaid here, through the
 * result broadcast the app listens to: Alipay fails (its stand-in answers 4000), QQ wallet and WeChat
 * are not installed (3), Play billing has no billing service (3), and with the Play billing stand-in
 * bound every buy is refused (1).
 */
@RunWith(RobolectricTestRunner.class)
public class PayPlatformsTest {
    @Test
    public void everyPlatformAnswersUnpaid() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentManager manager = new PaymentManager();
        List<int[]> answers = new ArrayList<>();
        manager.listener = (platform, code, msg) -> answers.add(new int[]{platform, code});
        LocalBroadcastManager.getInstance(activity).registerReceiver(manager.resultReceiver, manager.intentFilter);

        String order = "{\"code\":0,\"orderInfo\":\"app_id=1&biz_content=x&sign=y\",\"appid\":\"a\",\"partnerid\":\"p\","
                + "\"prepayid\":\"w\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}";
        manager.pay(activity, 1, order);
        waitFor(() -> answers.size() == 1);
        manager.pay(activity, 2, order);
        manager.pay(activity, 3, order);
        manager.pay(activity, 4, "{\"sku\":\"premium\",\"type\":\"inapp\",\"consumable\":false}");
        waitFor(() -> answers.size() == 4);

        int[][] expected = {{1, 1}, {2, 3}, {3, 3}, {4, 3}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("platform", expected[i][0], answers.get(i)[0]);
            assertEquals("result of platform " + expected[i][0], expected[i][1], answers.get(i)[1]);
        }
    }

    @Test
    public void thePlayBillingStandInRefusesTheBuy() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName billing = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(activity.getPackageManager()).addServiceIfNotPresent(billing);
        shadowOf(activity.getPackageManager()).addIntentFilterForService(billing, new IntentFilter(bind.getAction()));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, billing,
                new IInAppBillingService.Stub());

        PaymentManager manager = new PaymentManager();
        List<int[]> answers = new ArrayList<>();
        manager.listener = (platform, code, msg) -> answers.add(new int[]{platform, code});
        LocalBroadcastManager.getInstance(activity).registerReceiver(manager.resultReceiver, manager.intentFilter);
        manager.pay(activity, 4, "{\"sku\":\"premium\",\"type\":\"inapp\",\"consumable\":false}");
        waitFor(() -> answers.size() == 1);
        assertEquals(4, answers.get(0)[0]);
        assertEquals(1, answers.get(0)[1]);
    }
}
