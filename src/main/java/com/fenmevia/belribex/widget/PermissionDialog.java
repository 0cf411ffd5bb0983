/*
 * Explains one runtime permission before it is requested. The constructor inflates the layout and
 * finds the title, message and two buttons, and onCreate styles the container and buttons with the
 * same radii, gradient and outline as the confirmation dialog. setPermission fills the texts for
 * storage, camera or contacts. The buttons do nothing until setCallback wires them: confirm
 * dismisses, notifies the callback and then calls PermissionHelper.onPermissionConfirmed, while
 * cancel dismisses and notifies only.
 */
package com.fenmevia.belribex.widget;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.belribex.commons.base.PermissionHelper;
import com.belribex.commons.util.DrawableBuilder;

public final class PermissionDialog extends Dialog {


    private TextView title;
    private TextView message;
    private TextView positiveButton;
    private TextView negativeButton;

    public PermissionDialog(Context context) {
        super(context, R.style.dp);
        // This layout differs from the confirmation dialog's but reuses the same view ids.
        setContentView(LayoutInflater.from(context).inflate(R.layout.d1, null));
        this.title = (TextView) findViewById(R.id.a5a);
        this.message = (TextView) findViewById(R.id.a2x);
        this.positiveButton = (TextView) findViewById(R.id.a4f);
        this.negativeButton = (TextView) findViewById(R.id.a2m);
    }

    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DrawableBuilder containerBuilder = new DrawableBuilder();
        containerBuilder.solidColor = 0xFFFFFFFF;
        containerBuilder.gradientColors = null;
        // This is 12 dp in pixels, rounded to nearest: 24 px at density 2.0.
        containerBuilder.cornerRadius = (int) ((getContext().getResources().getDisplayMetrics().density * 12.0f) + 0.5f);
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
        // The density is fetched again here, but its value is the same, so both buttons get a 7 dp
        // radius.
        buttonBuilder.cornerRadius = (int) ((getContext().getResources().getDisplayMetrics().density * ((float) 7)) + 0.5f);
        View buttonView = this.positiveButton;
        GradientDrawable buttonDrawable = buttonBuilder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            buttonView.setBackground(buttonDrawable);
        } else {
            buttonView.setBackgroundDrawable(buttonDrawable);
        }

        DrawableBuilder outlineButtonBuilder = new DrawableBuilder();
        // A transparent fill, so only the stroke shows.
        outlineButtonBuilder.solidColor = Color.TRANSPARENT;
        outlineButtonBuilder.gradientColors = null;
        outlineButtonBuilder.cornerRadius = (int) ((getContext().getResources().getDisplayMetrics().density * ((float) 7)) + 0.5f);
        float density = getContext().getResources().getDisplayMetrics().density;
        // The stroke is about 1 dp: 3 px at density 3.0.
        outlineButtonBuilder.strokeWidth = (int) (density + 0.5F);
        outlineButtonBuilder.strokeColor = -2433824;
        buttonView = this.negativeButton;
        buttonDrawable = outlineButtonBuilder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            buttonView.setBackground(buttonDrawable);
        } else {
            buttonView.setBackgroundDrawable(buttonDrawable);
        }

    }

    public final PermissionDialog setPermission(String permissionName) {
        // The isEmpty guard also matters for null, because a switch on a null String throws
        // NullPointerException.
        if (!TextUtils.isEmpty(permissionName)) {
            // Matching uses String.equals, so the full permission string is needed. Both storage
            // permissions share one text pair, and an unlisted permission leaves the layout's own
            // texts.
            switch (permissionName) {
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    //存储权限、读内存
                    this.title.setText(R.string.hm);
                    this.message.setText(R.string.hl);
                    break;
                case Manifest.permission.CAMERA:
                    //相机权限
                    this.title.setText(R.string.he);
                    this.message.setText(R.string.hd);
                    break;
                case Manifest.permission.READ_CONTACTS:
                    //联系人权限
                    this.title.setText(R.string.hk);
                    this.message.setText(R.string.hj);
                    break;
            }
        }
        return this;
    }

    /**
     * Set on permission listener
     *
     * @param callback {@link PermissionCallback}
     */
    public final PermissionDialog setCallback(final PermissionCallback callback) {
        // Calling setCallback again replaces both listeners. A null callback still dismisses the
        // dialog, and on confirm it still reaches PermissionHelper.
        this.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
                PermissionDialog.this.dismiss();
                // The callback's onConfirm runs after dismiss() and before PermissionHelper is
                // called.
                if (callback != null) {
                    callback.onConfirm();
                }
                PermissionHelper.onPermissionConfirmed(PermissionDialog.this.getContext());
            }
        });
        // Cancel does not call PermissionHelper; it only dismisses and reports onCancel.
        this.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
                PermissionDialog.this.dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });

        return this;
    }

    /**
     * 权限监听回调
     */
    public interface PermissionCallback {
        /**
         * 申请权限
         */
        void onConfirm();

        /**
         * 取消操作
         */
        void onCancel();

    }
}
