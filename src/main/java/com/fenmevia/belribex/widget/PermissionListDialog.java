/*
 * Lists the permissions about to be requested, one row per group, above a single confirm button.
 * The constructor inflates the layout and finds the button and the row container. onCreate rounds
 * the container at 14 dp and gives the button a gradient with a 21 dp radius. setPermissions
 * appends rows, and setConfirmListener sets the only click handling.
 */
package com.fenmevia.belribex.widget;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.belribex.commons.util.DrawableBuilder;

import java.util.List;

public final class PermissionListDialog extends Dialog {
    private TextView confirmButton;
    private LinearLayout permissionContainer;

    public PermissionListDialog(Context context) {
        super(context, R.style.dp);
        setContentView(LayoutInflater.from(context).inflate(R.layout.cz, null));
        this.confirmButton = (TextView) findViewById(R.id.a4f);
        this.permissionContainer = (LinearLayout) findViewById(R.id.rb);
    }

    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DrawableBuilder containerBuilder = new DrawableBuilder();
        containerBuilder.solidColor = 0xFFFFFFFF;
        containerBuilder.gradientColors = null;
        containerBuilder.cornerRadius = (int) ((getContext().getResources().getDisplayMetrics().density * (float) 14) + 0.5f);
        View container = findViewById(R.id.pn);
        GradientDrawable containerDrawable = containerBuilder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            container.setBackground(containerDrawable);
        } else {
            container.setBackgroundDrawable(containerDrawable);
        }

        DrawableBuilder buttonBuilder = new DrawableBuilder();
        buttonBuilder.orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        buttonBuilder.gradientColors = new int[]{-41608, -42348};
        buttonBuilder.cornerRadius = (int) ((getContext().getResources().getDisplayMetrics().density * (float) 21) + 0.5F);
        View confirmView = this.confirmButton;
        GradientDrawable buttonDrawable = buttonBuilder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            confirmView.setBackground(buttonDrawable);
        } else {
            confirmView.setBackgroundDrawable(buttonDrawable);
        }
    }

    /**
     * Appends a storage row, added once even when both storage permissions are listed, then a
     * camera row, in that order whatever the list order. Other permissions add nothing. Rows are
     * never cleared, so a second call duplicates them, and a null list throws at contains.
     */
    public final PermissionListDialog setPermissions(List<String> permissions) {
        if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            View permissionItem = this.createPermissionItem(R.drawable.p9, R.string.hb, R.string.ha);
            this.permissionContainer.addView(permissionItem);
        }

        if (permissions.contains(Manifest.permission.CAMERA)) {
            View permissionItem = this.createPermissionItem(R.drawable.p7, R.string.h7, R.string.h6);
            this.permissionContainer.addView(permissionItem);
        }

        return this;
    }

    /**
     * With a null parent, the row's root layout attributes are not applied. The LinearLayout
     * supplies default layout params when the row is added.
     */
    private View createPermissionItem(int iconResId, int titleResId, int messageResId) {
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.hf, null);
        ImageView icon = (ImageView) view.findViewById(R.id.mo);
        TextView title = (TextView) view.findViewById(R.id.a5a);
        TextView message = (TextView) view.findViewById(R.id.a2x);
        icon.setImageResource(iconResId);
        title.setText(titleResId);
        message.setText(messageResId);
        return view;
    }

    /**
     * The confirm button does not dismiss the dialog on its own, so the listener must call
     * dismiss() if needed. A null listener leaves the button inert.
     */
    public final PermissionListDialog setConfirmListener(View.OnClickListener listener) {
        this.confirmButton.setOnClickListener(listener);
        return this;
    }
}
