/*
 * Shows one decoration in a modal dialog with a preview sized from the screen width and a single
 * action button that installs it, removes it or leads to payment. onCreate picks the preview
 * layout from the numeric type and labels the button from the decoration state held on
 * BelribexApplication. A click checks VIP status, then sends a PUT or DELETE request for the
 * decoration. Both request callbacks end in handleResult, which restyles the button, writes the
 * updated DecorationBean back to the application object, refreshes any live
 * DecorationHomePageActivity and DecorationCategoryActivity, and may dismiss the dialog and open
 * PaymentActivity.
 */
package com.fenmevia.belribex.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.decoration.DecorationCategoryActivity;
import com.fenmevia.belribex.decoration.DecorationHomePageActivity;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.Decoration;
import com.fenmevia.belribex.entity.DecorationBean;
import com.fenmevia.belribex.entity.LoginInfo;
import com.fenmevia.belribex.entity.PurchaseRedirect;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.payment.PaymentActivity;
import com.fenmevia.belribex.util.ApiRequests;
import com.fenmevia.belribex.util.ImageUtils2;
import com.fenmevia.belribex.util.UserSession;
import com.fenmevia.belribex.util.VipManager;
import com.umeng.analytics.MobclickAgent;
import com.belribex.commons.util.DrawableBuilder;

public final class DecorationPurchaseDialog extends Dialog {
    /**
     * Read in two ways: onCreate parses it with Integer.valueOf, while handleResult and
     * reportPurchaseEvent compare it with the ImageUtils2 style constants. The constructor always
     * overwrites this default.
     */
    private String type = ImageUtils2.styleSingle;
    private int screenWidth;
    private Context context;
    /**
     * Kept as a field so that handleResult, which runs after a request returns, can restyle the
     * same button that onCreate set up.
     */
    private Button actionButton;

    private Decoration decoration;

    public DecorationPurchaseDialog(Context context, String type, Decoration decoration) {
        super(context, R.style.dp);
        this.context = context;
        this.type = type;
        this.decoration = decoration;
    }

    @Override protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d0);
        // Screen width in pixels, the basis for every size computed below.
        screenWidth = ((WindowManager) context.getSystemService(context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();

        ImageView img_bg = (ImageView) findViewById(R.id.jm);
        DrawableBuilder bgBuilder = new DrawableBuilder();
        bgBuilder.shape = 1;
        bgBuilder.solidColor = Color.parseColor("#FFFFFF");
        bgBuilder.gradientColors = null;
        GradientDrawable drawable = bgBuilder.build();
        // setBackground exists from API 16 (Jelly Bean); older devices need the deprecated
        // setBackgroundDrawable. The same check recurs for each background in this class.
        if (Build.VERSION.SDK_INT >= 16) {
            img_bg.setBackground(drawable);
        } else {
            img_bg.setBackgroundDrawable(drawable);
        }

        RelativeLayout layout_close = (RelativeLayout) findViewById(R.id.un);
        layout_close.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
                dismiss();
            }
        });

        RelativeLayout decortio_layout = (RelativeLayout) findViewById(R.id.uo);
        // Integer division runs before the multiply, so the panel is three fifths of the width
        // rounded down to a multiple of 3: a 1080 px screen gives 216 * 3 = 648 px.
        int layoutWidth = (int) (screenWidth / 5) * 3;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        decortio_layout.setLayoutParams(params);

        // white background with rounded bottom corners
        DrawableBuilder formBuilder = new DrawableBuilder()
                .cornerRadii(context, new float[]{0.0F, 0.0F, 0.0F, 0.0F, 10.0F, 10.0F, 10.0F, 10.0F});
        formBuilder.solidColor = Color.parseColor("#ffffffff");
        formBuilder.gradientColors = null;
        GradientDrawable form_image = formBuilder.build();
        if (Build.VERSION.SDK_INT >= 16) {
            decortio_layout.setBackground(form_image);
        } else {
            decortio_layout.setBackgroundDrawable(form_image);
        }

        // Both start at layoutWidth, so a type not matched by the switch keeps a square preview.
        int previewWidth = layoutWidth;
        int previewHeight = layoutWidth;
        ImageView decoration_image = (ImageView) findViewById(R.id.jk);
        TextView decoration_name = (TextView) findViewById(R.id.a65);
        decoration_name.setText(decoration.getName() + "");
        // type must be a decimal string or Integer.valueOf throws NumberFormatException. Value 1
        // adds the avatar overlay and the getExtraConfig image, while 2 and 3 show a cropped
        // preview image.
        switch (Integer.valueOf(type)) {
            case 2:
            case 3:
                // 两个场景使用同一个模板
                ((GlideRequests) Glide.with(context))
                        .load(decoration.getPreview())
                        .centerCrop()
                        .placeholder(R.color.e3)
                        .into(decoration_image);
                // For a 1080 px screen: (int)(1080 / 2.6) = 415 and (int)(415 / 1.5) = 276, a 3:2
                // ratio taken from the screen width rather than from the panel.
                previewWidth = (int) (screenWidth / 2.6);
                previewHeight = (int) (previewWidth / 1.5);
                break;
            case 1:
                ((GlideRequests) Glide.with(context))
                        .load(decoration.getBgImage())
                        .centerCrop()
                        .placeholder(R.color.e3)
                        .into(decoration_image);
                RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.zb);
                relativeLayout.setVisibility(View.VISIBLE);

                ImageView userAvatar = (ImageView) findViewById(R.id.a6m);
                GlideRequests avatarRequests = (GlideRequests) Glide.with(context);
                UserSession.getInstance();
                LoginInfo loginInfo = UserSession.getLoginInfo(context);
                avatarRequests
                        .load(loginInfo != null ? loginInfo.getuAvatar() : "")
                        .centerCrop()
                        .placeholder(R.color.e3)
                        .into(userAvatar);
                findViewById(R.id.zh);
                ImageView headdress_img = (ImageView) findViewById(R.id.a6n);
                ImageUtils2.displayImage(headdress_img, decoration.getExtraConfig());
                // A fixed 200:105 ratio for this type, independent of screen size.
                previewWidth = 200;
                previewHeight = 105;
                break;
        }
        // Scales the chosen ratio to the panel width. With layoutWidth 648, type 1 gives 105 * 648
        // / 200 = 340 and types 2 and 3 give 276 * 648 / 415 = 430 in integer division.
        // Multiplying first keeps the precision.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(layoutWidth, previewHeight * layoutWidth / previewWidth);
        decoration_image.setLayoutParams(lp);

        LinearLayout content_layout = (LinearLayout) findViewById(R.id.up);
        // Setting even a null listener makes the view clickable, so taps on the content area are
        // consumed there rather than passed to the views beneath it.
        content_layout.setOnClickListener(null);

        actionButton = (Button) findViewById(R.id.cy);
        DecorationBean decorationBean = BelribexApplication.getInstance().decorationBean;
        String decorationId = this.decoration.getDecId();
        // The decoration counts as in use when its id matches the card id or the headdress id in
        // the shared bean. Because && binds tighter than ||, each null check guards only its own
        // comparison. Ids are compared as strings after appending an empty string.
        if (decorationBean != null) {
            if (decorationBean.getCard() != null && decorationId.equals(decorationBean.getCard().getDecId() + "")
                    || decorationBean.getHeaddress() != null && decorationId.equals(decorationBean.getHeaddress().getDecId() + "")) {

                updateButton(actionButton, true);
            } else {
                updateButton(actionButton, false);
            }
        } else {
            updateButton(actionButton, false);
        }

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
                // For non-VIP users the click sends no request: it records analytics and opens
                // PaymentActivity while the dialog stays showing.
                if (!VipManager.checkVip(context)) {
                    reportPurchaseEvent();
                    PaymentActivity.start((Activity) context, "会员中心", false);
                } else {
                    // Ownership is read again at click time because an earlier install or removal
                    // in handleResult may have replaced the shared bean since onCreate.
                    DecorationBean decorationBean = BelribexApplication.getInstance().decorationBean;
                    String decorationId = decoration.getDecId();
                    boolean isOwned = decorationBean != null && (
                            decorationBean.getCard() != null && decorationId.equals(decorationBean.getCard().getDecId() + "")
                                    || decorationBean.getHeaddress() != null && decorationId.equals(decorationBean.getHeaddress().getDecId() + ""));
                    if (isOwned) {
                        removeDecoration(decorationId);
                    } else {
                        applyDecoration(decorationId);
                    }
                }
            }
        });

    }

    @Override public final void dismiss() {
        super.dismiss();
    }

    /**
     * 安装
     */
    private void applyDecoration(final String decorationId) {
        // A PUT on the decoration path installs it, and the callback ends in handleResult with
        // mMarked true.
        ApiRequests.newPutRequest(context, "decoration/" + decorationId)
                .tag(this)
                .execute(new ApiCallback<ApiResult<PurchaseRedirect>>(ApiResult.class) {
                    @Override public final void onSuccess(ApiResult<PurchaseRedirect> apiResult) {
                        handleApiResult(apiResult);
                    }

                    private void handleApiResult(ApiResult<PurchaseRedirect> apiResult) {
                        // A null result or a missing context ends the callback without touching
                        // the button or the shared bean.
                        if (apiResult == null || context == null) {
                            return;
                        }

                        handleResult(apiResult.getData(), true, decorationId);
                    }

                    @Override public final void onAfter() {
                        super.onAfter();
                    }
                });
    }

    /**
     * 卸载
     */
    private void removeDecoration(final String decorationId) {
        // Mirrors applyDecoration with DELETE, and success passes mMarked false to handleResult.
        ApiRequests.newDeleteRequest(context, "decoration/" + decorationId)
                .tag(this)
                .execute(new ApiCallback<ApiResult<PurchaseRedirect>>(ApiResult.class) {
                    @Override public final void onSuccess(ApiResult<PurchaseRedirect> apiResult) {
                        handleApiResult(apiResult);
                    }

                    private void handleApiResult(ApiResult<PurchaseRedirect> apiResult) {
                        if (apiResult == null || context == null) {
                            return;
                        }

                        handleResult(apiResult.getData(), false, decorationId);
                    }

                    @Override public final void onAfter() {
                        super.onAfter();
                    }
                });
    }

    private void handleResult(PurchaseRedirect redirectInfo, boolean mMarked, String decorationId) {
        new StringBuilder("handleData,").append(mMarked).append(", ").append(decorationId);
        DecorationBean decorationBean = BelribexApplication.getInstance().decorationBean;

        // The button is restyled before the redirect check, so it shows the new state even when
        // the dialog is then dismissed for payment.
        updateButton(actionButton, mMarked);
        if (decorationBean == null) {
            // A missing shared bean is replaced by a new empty one so the update has an object to
            // write into. It is stored back on the application afterwards.
            decorationBean = new DecorationBean();
        }

        if (mMarked) {
            // Only the slot that matches type changes: styleSingle sets the headdress from
            // getExtraConfig and styleTriple sets the card from the decoration. Any other type
            // leaves both slots as they were but still stores the bean.
            if (type.equals(ImageUtils2.styleSingle)) {
                decorationBean.setHeaddress(ImageUtils2.toMediaDetail(decoration.getExtraConfig()));
            } else if (type.equals(ImageUtils2.styleTriple)) {
                decorationBean.setCard(ImageUtils2.toCardImage(decoration));
            }
        } else {
            if (type.equals(ImageUtils2.styleSingle)) {
                if (decorationBean != null) {
                    decorationBean.setHeaddress(null);
                }
            } else if (type.equals(ImageUtils2.styleTriple)) {
                if (decorationBean != null) {
                    decorationBean.setCard(null);
                }
            }
        }

        // Other screens read decoration state from this application field, so the static activity
        // instances are refreshed only after it is written.
        BelribexApplication.getInstance().decorationBean = decorationBean;
        if (DecorationHomePageActivity.instance != null) {
            DecorationHomePageActivity instance = DecorationHomePageActivity.instance;
            if (instance.adapter != null) {
                instance.adapter.notifyDataSetChanged();
            }
        }
        if (DecorationCategoryActivity.instance != null) {
            DecorationCategoryActivity.instance.refresh();
        }
        //被引导去会员付费
        if (redirectInfo != null && redirectInfo.getGotoPurchase() != 0) {
            // Only the value 1 leads to payment. Other non-zero values fall through with nothing
            // more done.
            if (redirectInfo.getGotoPurchase() == 1) {
                dismiss();

                reportPurchaseEvent();

                PaymentActivity.start((Activity) context, "会员中心", false);
            }
        }
    }

    private void updateButton(TextView actionButton, boolean isOwned) {
        if (isOwned) {
            actionButton.setText(R.string.cs);
            DrawableBuilder builder = new DrawableBuilder();
            // Converts five dp to pixels, rounded to the nearest pixel: density 2.75 gives 13.75 +
            // 0.5 = 14.25, stored as 14.
            builder.cornerRadius = (int) (context.getResources().getDisplayMetrics().density * 5.0F + 0.5F);
            builder.solidColor = Color.parseColor("#E0E0E3");
            builder.gradientColors = null;
            GradientDrawable buttonBg = builder.build();
            if (Build.VERSION.SDK_INT >= 16) {
                actionButton.setBackground(buttonBg);
            } else {
                actionButton.setBackgroundDrawable(buttonBg);
            }
        } else {
            // A button for a decoration not in use shows one label to VIP users and another to
            // everyone else, in step with the click handler, which sends requests only for VIP
            // users.
            if (VipManager.checkVip(context)) {
                actionButton.setText(R.string.co);
            } else {
                actionButton.setText(R.string.ch);
            }
            DrawableBuilder builder = new DrawableBuilder();
            builder.cornerRadius = (int) (context.getResources().getDisplayMetrics().density * 5.0F + 0.5F);
            builder.solidColor = Color.parseColor("#FF446B");
            builder.gradientColors = null;
            GradientDrawable buttonBg = builder.build();
            if (Build.VERSION.SDK_INT >= 16) {
                actionButton.setBackground(buttonBg);
            } else {
                actionButton.setBackgroundDrawable(buttonBg);
            }
        }
    }

    private void reportPurchaseEvent() {
        String vip;
        if (VipManager.checkVip(context)) {
            vip = "会员";
        } else {
            vip = "非会员";
        }
        // Analytics exceptions are swallowed so that callers still go on to open PaymentActivity.
        try {
            MobclickAgent.onEvent(context, "vip_buy_click", vip);
        } catch (Exception e) {
            // analytics failures are ignored
        }

        // The second event labels where the purchase started. A type matching neither style
        // constant falls back to the VIP-status label.
        String entry = vip;
        if (type.equals(ImageUtils2.styleSingle)) {
            entry = "从挂件中心";
        } else if (type.equals(ImageUtils2.styleTriple)) {
            entry = "从卡片中心";
        }
        try {
            MobclickAgent.onEvent(context, "vip_buy_info", entry);
        } catch (Exception e) {
            // analytics failures are ignored
        }
    }
}
