package com.fenmevia.belribex.pins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.pins.ui.activity.WatermarkDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J21 poster text on a colour: the colours of patterns/color.json are offered; text and colour come back. */
@RunWith(RobolectricTestRunner.class)
public class WatermarkDialogActivityTest {
    @Test
    public void editedTextComesBackWithTheChosenColour() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatermarkDialogActivity.class)
                .putExtra("type", 1).putExtra("text", "Hi");
        WatermarkDialogActivity dialog = Robolectric.buildActivity(WatermarkDialogActivity.class, intent).setup().visible().get();
        RecyclerView colors = dialog.findViewById(R.id.vm);
        assertEquals(8, colors.getAdapter().getItemCount());
        colors.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        colors.layout(0, 0, 720, 200);
        colors.findViewHolderForAdapterPosition(2).itemView.performClick(); // "#FF5680"

        ((EditText) dialog.findViewById(R.id.g5)).setText("Happy birthday");
        TextView confirm = dialog.findViewById(R.id.qj);
        assertEquals(dialog.getString(R.string.materials_done), confirm.getText().toString());
        confirm.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals("Happy birthday", shadowOf(dialog).getResultIntent().getStringExtra("text"));
        assertEquals(0xFFFF5680, shadowOf(dialog).getResultIntent().getIntExtra("bg", 0));
    }
}
