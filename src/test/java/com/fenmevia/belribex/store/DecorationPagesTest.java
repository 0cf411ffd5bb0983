package com.fenmevia.belribex.store;

import static com.fenmevia.belribex.store.StoreTestSupport.signIn;
import static com.fenmevia.belribex.store.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.decoration.DecorationCategoryActivity;
import com.fenmevia.belribex.decoration.DecorationHomePageActivity;
import com.fenmevia.belribex.decoration.DecorationListActivity;
import com.fenmevia.belribex.entity.CategoryEntity;
import com.fenmevia.belribex.entity.DecorationItem;
import com.fenmevia.belribex.payment.PaymentActivity;
import com.fenmevia.belribex.util.VipManager;
import com.fenmevia.belribex.widget.DecorationPurchaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * J26 member decoration pages: the home page, a category and a subject list show the server's
 * decorations; wearing one is for members only (others are sent to payment), a member wears it.
 */
@RunWith(RobolectricTestRunner.class)
public class DecorationPagesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static BaseRecyclerAdapter<?> list(android.app.Activity activity) throws Exception {
        BaseRecyclerAdapter<?> adapter = (BaseRecyclerAdapter<?>) ((RecyclerView) activity.findViewById(R.id.tx)).getAdapter();
        waitFor(() -> adapter.getItemCount() > 0);
        return adapter;
    }

    private DecorationListActivity subjectList(String type, String subject) throws Exception {
        return Robolectric.buildActivity(DecorationListActivity.class, new Intent(context, DecorationListActivity.class)
                .putExtra(DecorationListActivity.EXTRA_TITLE, "Headdresses").putExtra(DecorationListActivity.EXTRA_TYPE, type)
                .putExtra(DecorationListActivity.EXTRA_CATEGORY_ID, type).putExtra(DecorationListActivity.EXTRA_ID, subject)).setup().get();
    }

    @Test
    public void homeCategoryAndSubjectPagesShowTheServersDecorations() throws Exception {
        signIn(context, "13800000001", "secret01");
        ActivityController<DecorationHomePageActivity> homePage = Robolectric.buildActivity(DecorationHomePageActivity.class).setup();
        BaseRecyclerAdapter<?> home = list(homePage.get());
        assertEquals(4, home.getItemCount());
        assertEquals("Headdresses", ((CategoryEntity) home.getItem(2)).getTitle());
        homePage.pause().stop().destroy();

        ActivityController<DecorationCategoryActivity> categoryPage = Robolectric.buildActivity(DecorationCategoryActivity.class,
                new Intent(context, DecorationCategoryActivity.class).putExtra(DecorationListActivity.EXTRA_TYPE, "1")
                        .putExtra(DecorationListActivity.EXTRA_CATEGORY_ID, "1")).setup();
        assertEquals(2, list(categoryPage.get()).getItemCount());
        categoryPage.pause().stop().destroy();

        BaseRecyclerAdapter<?> subject = list(subjectList("1", "11"));
        assertEquals(1, subject.getItemCount());
        assertEquals("Crown", ((DecorationItem) subject.getItem(0)).getName());
        BaseRecyclerAdapter<?> cards = list(subjectList("3", "31")); // each subject lists its own decorations
        assertEquals(1, cards.getItemCount());
        assertEquals("Starry card", ((DecorationItem) cards.getItem(0)).getName());
    }

    @Test
    public void aNonMemberIsSentToPaymentAndAMemberWearsTheDecoration() throws Exception {
        signIn(context, "13800000001", "secret01");
        VipManager.cacheVipInfo(null, "test");
        DecorationListActivity page = subjectList("1", "11");
        DecorationItem crown = (DecorationItem) list(page).getItem(0);
        DecorationPurchaseDialog dialog = new DecorationPurchaseDialog(page, "1", crown.getDetail());
        dialog.show();
        dialog.findViewById(R.id.cy).performClick();
        assertEquals(PaymentActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        signIn(context, "13800000003", "secret03");
        java.util.concurrent.atomic.AtomicBoolean vip = new java.util.concurrent.atomic.AtomicBoolean();
        VipManager.validateVip(context, () -> vip.set(true));
        waitFor(vip::get);
        DecorationPurchaseDialog memberDialog = new DecorationPurchaseDialog(page, "1", crown.getDetail());
        memberDialog.show();
        Button wear = memberDialog.findViewById(R.id.cy);
        wear.performClick();
        waitFor(() -> context.getString(R.string.cs).contentEquals(wear.getText()));
        assertEquals(context.getString(R.string.cs), wear.getText().toString());
        assertNotNull(BelribexApplication.getThisApp().decorationBean.getHeaddress());
    }
}
