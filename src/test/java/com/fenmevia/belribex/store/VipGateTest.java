package com.fenmevia.belribex.store;

import static com.fenmevia.belribex.store.StoreTestSupport.signIn;
import static com.fenmevia.belribex.store.StoreTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenmevia.belribex.util.VipManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

/** J25 VIP gate: the VIP expiry the server keeps for the signed-in user decides VipManager.checkVip. */
@RunWith(RobolectricTestRunner.class)
public class VipGateTest {
    private static boolean validate(Context context) throws Exception {
        AtomicBoolean validated = new AtomicBoolean();
        VipManager.validateVip(context, () -> validated.set(true));
        waitFor(validated::get);
        return validated.get();
    }

    @Test
    public void aSeededVipPassesTheGate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signIn(context, "13800000003", "secret03");
        assertTrue(validate(context));
        assertTrue(VipManager.checkVip(context));
    }

    @Test
    public void anExpiredVipAndANonVipDoNot() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signIn(context, "13800000004", "secret04");
        assertFalse(validate(context));
        assertFalse(VipManager.checkVip(context));
        signIn(context, "13800000001", "secret01");
        assertFalse(validate(context));
        assertFalse(VipManager.checkVip(context));
    }
}
