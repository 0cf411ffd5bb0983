package com.fenmevia.belribex.pins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.pins.ui.activity.PosterDialogActivity;
import com.lzy.okgo.OkGo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J21 paid poster pack: the stand-in's pack preview is shown; a user who is no VIP is sent to payment. */
@RunWith(RobolectricTestRunner.class)
public class PosterDialogActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
    }

    @Test
    public void packPreviewIsShownAndBuyingOpensPayment() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PosterDialogActivity.class).putExtra("ppId", "87002");
        PosterDialogActivity dialog = Robolectric.buildActivity(PosterDialogActivity.class, intent).setup().visible().get();
        TextView tip = dialog.findViewById(R.id.a3n);
        for (int i = 0; i < 500 && !"Wedding pack: 2 posters".equals(tip.getText().toString()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Wedding pack: 2 posters", tip.getText().toString());
        assertEquals(2, ((RecyclerView) dialog.findViewById(R.id.wa)).getAdapter().getItemCount());

        dialog.findViewById(R.id.a5e).performClick();
        assertEquals("com.fenmevia.belribex.payment.PaymentActivity",
                shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
    }
}
