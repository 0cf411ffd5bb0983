/*
 * Shows a paid bundle offer inside the editor: the price and original price, a count of the
 * products in the bundle, and up to three preview tiles. The host assigns the public bundle and
 * listener fields and calls showProduct; clicks then either report a payment request through
 * PayListener, open the membership introduction, build a combined order for PaymentActivity,
 * toggle a horizontal list of every product, or open a product's web page through a click
 * throttle. Tile sizes in pixels come from dp values computed once the view exists.
 */
package com.fenmevia.belribex.edit.panel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevia.belribex.ImageLoadKt;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.VipIntroductionActivity;
import com.fenmevia.belribex.WebActivity;
import com.fenmevia.belribex.base.BaseFragment;
import com.fenmevia.belribex.edit.adapter.PreviewAdapter;
import com.fenmevia.belribex.edit.cache.IntervalTimer;
import com.fenmevia.belribex.edit.entity.MultiPayProduct;
import com.fenmevia.belribex.edit.entity.ProductBundle;
import com.fenmevia.belribex.edit.entity.ProductItem;
import com.fenmevia.belribex.edit.widget.AssetsLayout;
import com.fenmevia.belribex.util.LoginClickListener;
import com.fenmevia.belribex.payment.PaymentActivity;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.util.DrawableBuilder;

import java.util.ArrayList;
import java.util.List;

public class VipProductFragment extends BaseFragment {

    /**
     * Tile sizes in pixels; they stay 1 until onViewCreated or initView converts 88 by 116 dp. For
     * example, density 3 gives 264 by 348.
     */
    private int itemWidth = 1;

    private int itemHeight = 1;

    /**
     * Used by the click handlers and onOrderFailed. showProduct does not assign it, so the host
     * must set it separately.
     */
    public ProductBundle bundle = null;

    /**
     * Holds the last click time and the minimum gap used by openProduct.
     */
    private IntervalTimer clickGuard = new IntervalTimer();

    public VipProductFragment.PayListener listener;

    private AssetsLayout productContainer;
    private TextView priceText, originPriceText;
    private TextView countText;
    private RecyclerView productList;
    private View countView;

    private Drawable collapseIcon;
    private Drawable expandIcon;
    private TextView toggleText;

    private PreviewAdapter productAdapter;

    public static VipProductFragment newInstance() {
        VipProductFragment fragment = new VipProductFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.du, container, false);
        return root;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewClick(view);
        final float density = this.getActivity().getResources().getDisplayMetrics().density;
        this.itemWidth = (int) (density * 88f + 0.5f);
        this.itemHeight = (int) (density * 116f + 0.5f);
    }

    @Override
    public final void onViewClick(final View view) {
        final float density = this.getActivity().getResources().getDisplayMetrics().density;
        final int iconSize = (int) (density * 14f + 0.5f);
        this.expandIcon = ContextCompat.getDrawable(this.getActivity(), R.drawable.rs);
        // Bounds are set here because setCompoundDrawables draws with the drawable's own bounds
        // and would show nothing without them. The size is 14 dp rounded, for example 42 px at
        // density 3.
        this.expandIcon.setBounds(0, 0, iconSize, iconSize);
        this.collapseIcon = ContextCompat.getDrawable(this.getActivity(), R.drawable.rt);
        this.collapseIcon.setBounds(0, 0, iconSize, iconSize);

        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
                VipProductFragment.this.onClick(v);
            }
        };

        view.findViewById(R.id.ly).setOnClickListener(onClickListener);
        view.findViewById(R.id.a5g).setOnClickListener(onClickListener);
        view.findViewById(R.id.a2k).setOnClickListener(new LoginClickListener(this.getActivity()) {
            @Override
            public final void onClickAllowed() {
                // After the login check passes, this builds an order for the whole bundle and
                // opens the payment screen.
                onOrderFailed();
            }
        });

        this.toggleText = (TextView) view.findViewById(R.id.a2g);
        this.toggleText.setOnClickListener(onClickListener);
        this.priceText = (TextView) view.findViewById(R.id.a4l);
        this.originPriceText = (TextView) view.findViewById(R.id.a4i);
        this.productContainer = (AssetsLayout) view.findViewById(R.id.gn);
        this.productContainer.setOnClickListener(onClickListener);
        this.countView = view.findViewById(R.id.dr);
        this.countText = (TextView) view.findViewById(R.id.a2f);
        this.countText.setOnClickListener(onClickListener);

        final ImageView icon = (ImageView) view.findViewById(R.id.a6r);
        final Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ce);
        icon.setImageBitmap(bitmap);
        // The scale is worked out after layout, when the view has its width: a 300 px view and a
        // 600 px bitmap give a 0.5 scale on both axes, so the aspect ratio is kept.
        icon.post(new Runnable() {
            @Override
            public void run() {
                final float scale = (float)icon.getWidth() / bitmap.getWidth();
                final Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                icon.setImageMatrix(matrix);
            }
        });

        this.productList = (RecyclerView) view.findViewById(R.id.vh);
        this.productList.setHasFixedSize(true);
        this.productList.setLayoutManager(new LinearLayoutManager(this.getActivity(), LinearLayoutManager.HORIZONTAL, false));

        this.productAdapter = new PreviewAdapter(this.getActivity());
        // A tap on a list row opens that product's web page through the same throttle used for the
        // preview tiles.
        this.productAdapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(final View itemView, final int position) {
                final ProductItem item = VipProductFragment.this.productAdapter.items.get(position);
                openProduct(item);
            }
        };
        this.productList.setAdapter(this.productAdapter);
    }

    private void onClick(final View v) {
        switch (v.getId()) {
            case R.id.ly:
                if (this.listener != null) {
                    this.listener.onPay();
                }
                break;
            case R.id.a5g: {
                VipIntroductionActivity.Companion.start(this.getActivity(),"从改图付费弹窗-会员");
                break;
            }
            case R.id.gn:
            case R.id.a2f:
            case R.id.a2g: {
                // With one product, tapping the preview, count or toggle opens that product
                // directly. With none, it does nothing. The list only toggles when there are two
                // or more products.
                if (this.bundle.getProductList().size() <= 1) {
                    if (this.bundle.getProductList().size() == 1) {
                        final ProductItem item = this.bundle.getProductList().get(0);
                        this.openProduct(item);
                    }
                    break;
                }
                // Hiding or showing the list also switches the toggle label and its right-hand
                // icon, so the text always matches the current state.
                if (this.productList.getVisibility() == View.VISIBLE) {
                    this.productList.setVisibility(View.GONE);
                    this.toggleText.setText(R.string.lf);
                    this.toggleText.setCompoundDrawables(null, null, this.collapseIcon, null);
                    break;
                }

                this.productList.setVisibility(View.VISIBLE);
                this.toggleText.setText(R.string.le);
                this.toggleText.setCompoundDrawables(null, null, this.expandIcon, null);
                break;
            }
        }
    }

    @Override
    public final void initView() {
        // Repeats the dp to pixel conversion from onViewCreated, so the tile sizes are also set
        // when the base class calls this method.
        final float density = this.getActivity().getResources().getDisplayMetrics().density;
        this.itemWidth = (int) (density * 88f + 0.5f);
        this.itemHeight = (int) (density * 116f + 0.5f);
    }

    public final void showProduct(final ProductBundle bundle) {
        // A null bundle leaves every view unchanged.
        if (bundle != null) {
            this.priceText.setText(String.format(this.getResources().getString(R.string.q6), bundle.getPrice()));
            // The strike-through flag is added to the existing paint flags, so other flags already
            // set on the view are kept.
            this.originPriceText.getPaint().setFlags(this.originPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            this.originPriceText.setText(String.format(this.getResources().getString(R.string.q5), bundle.getOriginPrice()));
            // The original price is hidden when the two price strings are equal.
            if (bundle.getPrice().equals(bundle.getOriginPrice())) {
                this.originPriceText.setVisibility(View.GONE);
            } else {
                this.originPriceText.setVisibility(View.VISIBLE);
            }
            final int allCount = bundle.getProductList().size();
            if (allCount > 1) {
                this.countView.setVisibility(View.VISIBLE);
                this.countText.setText(String.format(this.getResources().getString(R.string.ld), String.valueOf(allCount)));
            } else {
                this.countView.setVisibility(View.GONE);
            }

            this.productAdapter.setItems(bundle.getProductList(), true);

            this.productContainer.removeAllViews();
            // Only the first three products get tiles. They are added in reverse order, so with
            // five products the indices added are 2, 1, then 0.
            for (int i = Math.min(3, allCount)-1; i >= 0; --i) {
                final ProductItem item = bundle.getProductList().get(i);
                final View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.fx, null);
                ImageLoadKt.loadUrl((ImageView) view.findViewById(R.id.m5), item.getPreview());
                TextView tv = (TextView) view.findViewById(R.id.a47);
                tv.setText(resourceTypeLabel(item.getResourceType()));
                // This default colour is kept when the item has no colour or when parsing fails. A
                // value without a leading hash gets one added, so "ff8800" is parsed as "#ff8800".
                int color = 0xffffc195;
                try {
                    String colorText = item.getColor();
                    if (colorText != null && !colorText.startsWith("#")) {
                        colorText = "#" + colorText;
                    }
                    if (!TextUtils.isEmpty(colorText)) {
                        color = Color.parseColor(colorText);
                    }
                } catch (Exception e) {
                    // do-nothing
                }
                final DrawableBuilder builder = new DrawableBuilder()
                        .cornerRadii(this.getActivity(), new float[]{0f, 0f, 0f, 0f, 6f, 6f, 6f, 6f});
                builder.solidColor = color;
                builder.gradientColors = null;
                final GradientDrawable bg = builder.build();
                // setBackground only exists from Jelly Bean on; older releases use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    tv.setBackground(bg);
                } else {
                    tv.setBackgroundDrawable(bg);
                }
                final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(this.itemWidth, this.itemHeight);
                this.productContainer.addView(view, layoutParams);
            }
        }
    }

    private String resourceTypeLabel(final String rt) {
        // A null type is mapped to the empty string first, because a switch on a null String
        // throws NullPointerException. Types "1" to "7" each get a label, and any other value gets
        // an empty label.
        switch (rt == null ? "" : rt) {
            case "1":
                return this.getResources().getString(R.string.lo);
            case "2":
                return this.getResources().getString(R.string.lm);
            case "3":
                return this.getResources().getString(R.string.ll);
            case "4":
                return this.getResources().getString(R.string.lp);
            case "5":
                return this.getResources().getString(R.string.ln);
            case "6":
                return this.getResources().getString(R.string.lk);
            case "7":
                return this.getResources().getString(R.string.lj);
            default:
                return "";
        }
    }

    private void onOrderFailed() {
        // Nothing happens without a bundle that has at least one product. The first product's
        // preview stands for the whole order.
        if (this.bundle != null && this.bundle.getProductList() != null && !this.bundle.getProductList().isEmpty()) {
            final MultiPayProduct product = new MultiPayProduct();
            product.setId(this.bundle.getProductId());
            product.setPreview(this.bundle.getProductList().get(0).getPreview());
            product.setPrice(this.bundle.getPrice());
            product.setOriginPrice(this.bundle.getOriginPrice());

            List<String> productIds = new ArrayList<>();
            // Duplicate sub-product ids are skipped and first-seen order is kept, so the ids a, b,
            // a become a, b. The count shown in the order name is then 2.
            for (ProductItem pi : this.bundle.getProductList()) {
                if (!productIds.contains(pi.getProductId())) {
                    productIds.add(pi.getProductId());
                }
            }
            product.setName(this.bundle.getProductName() + String.format(this.getResources().getString(R.string.lh), String.valueOf(productIds.size())));
            product.setSubProductIds(productIds);
            PaymentActivity.start(this.getActivity(), "", false, product);
        }
    }

    private void openProduct(final ProductItem item) {
        // Items missing a resource type or a category id are ignored.
        if (item == null || item.getResourceType() == null || item.getCategoryId() == null) {
            return;
        }
        // ignore clicks that come faster than the guard's interval
        final IntervalTimer timer = this.clickGuard;
        final long now = System.currentTimeMillis();
        final boolean tooSoon = now - timer.lastTickTime < timer.interval;
        // The last time is updated even when the click is rejected, so rapid taps keep extending
        // the block. With a 500 ms interval, taps at 0, 300 and 700 ms open at most the first,
        // because the gaps are 300 and 400 ms.
        timer.lastTickTime = now;
        if (!tooSoon) {
            WebActivity.start(this.getActivity(), item.getH5Url());
        }
    }

    /**
     * Called when the pay button is tapped, and only if a listener has been set.
     */
    public interface PayListener {

        void onPay();
    }
}
