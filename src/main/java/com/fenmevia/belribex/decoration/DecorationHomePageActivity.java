/*
 * Shows the membership decoration home. It fetches home data from the decoration home endpoint and
 * fills a DecorationCategoryAdapter list with a banner, an empty slot and optional headdress and
 * card sections, and it hosts an online filter fragment and a sticker fragment over that list.
 * Requests are issued on create, on pull-to-refresh, after a successful result for request code
 * 9981 and after VIP validation; each goes through DecorationHomeCallback, which calls
 * showHomeInfo and later stops the refresh spinner. The static instance field is set in onCreate
 * and cleared in onDestroy, and showHomeInfo ignores responses while it is null.
 */
package com.fenmevia.belribex.decoration;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.b.g;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.WebActivity;
import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.base.BaseActivity;
import com.fenmevia.belribex.decoration.adapter.DecorationCategoryAdapter;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.DecorationBean;
import com.fenmevia.belribex.entity.VipHomeInfo;
import com.fenmevia.belribex.fragment.OnlineFilterFragment;
import com.fenmevia.belribex.fragment.StickerFragment;
import com.fenmevia.belribex.payment.PaymentActivity;
import com.fenmevia.belribex.util.ApiRequests;
import com.fenmevia.belribex.util.ImageUtils2;
import com.fenmevia.belribex.util.StatusBarHelper;
import com.fenmevia.belribex.util.VipManager;
import com.umeng.analytics.MobclickAgent;
import com.belribex.commons.refresh.RefreshLayout;
import com.belribex.commons.util.DrawableBuilder;

import java.util.ArrayList;
import java.util.List;

public class DecorationHomePageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, VipManager.VipCallback {
    /**
     * Set in onCreate and cleared in onDestroy; showHomeInfo does nothing while it is null, so a
     * response arriving after destruction touches no views.
     */
    public static DecorationHomePageActivity instance;

    private static String TAG = "DecorationHomePage";

    /**
     * When the starting intent carries this extra, initView picks the alternate back icon and
     * transition type 2 instead of 1.
     */
    public static String EXTRA_RIGHT = "right";

    private Intent intent;
    private RecyclerView recyclerView;
    public DecorationCategoryAdapter adapter;
    /**
     * Package-private because DecorationHomeCallback and DecorationHomeRefreshStopper reach it
     * through the activity to stop the spinner.
     */
    RefreshLayout refreshLayout;

    /**
     * Taken from each home response; onCloseClick opens it only when non-empty.
     */
    private String vipIntroUrl;

    private TextView vipStatusView;

    private Button buyButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.az);

        StatusBarHelper.setStatusBarColor(this,
                ContextCompat.getColor(this, R.color.e6));
        StatusBarHelper.setDarkStatusBarMode(this);

        instance = this;

        // The intent must be stored before initView, which checks it for EXTRA_RIGHT, and initView
        // must run before initData, which uses the adapter and refresh layout that initView
        // creates.
        intent = getIntent();

        initView();
        initData();

        try {
            // Analytics failures are swallowed so they cannot abort onCreate.
            MobclickAgent.onEvent(DecorationHomePageActivity.this, "vip_introduction", "从会员首页");
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back closes overlays in priority order: a visible filter fragment, then the sticker
        // fragment's sub overlay, then a visible sticker fragment; only when none applies does the
        // activity itself go back.
        if (filterFragment != null && filterFragment.isAdded() && !filterFragment.isHidden()) {
            if (null == filterFragment) {
                showFilterFragment();
            } else {
                toggleFragment(filterFragment);
            }
        } else {
            if (null != stickerFragment) {

                // 返回键优先退出二级覆盖层
                if (stickerFragment.isSubFragmentShowing()) {
                    stickerFragment.toggleSubFragment();
                    return;
                }
                if (stickerFragment.isAdded() && !stickerFragment.isHidden()) {
                    if (null == stickerFragment) {
                        showStickerFragment();
                    } else {
                        toggleFragment(stickerFragment);
                    }
                    return;
                }
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 9981 are handled; other codes stop after the superclass
        // call.
        if(requestCode == 9981) {
            // On success the filter fragment is told an order started, the buy label is re-chosen
            // and home data is refetched; any exception is swallowed.
            if (resultCode == RESULT_OK) {
                try {
                    if (filterFragment != null) {
                        filterFragment.onOrderStart();
                    }
                    if (VipManager.checkVip(this)) {
                        buyButton.setText(R.string.ci);
                    } else {
                        buyButton.setText(R.string.ch);
                    }

                    String url = "https://api.service.example/v1/" + "decoration/home";
                    com.lzy.okgo.request.GetRequest request = com.lzy.okgo.OkGo.get(url);
                    ApiRequests.addCommonHeaders(this, request.getHeaders(), null);

                    request.tag(this).execute(new DecorationHomeCallback(this, ApiResult.class));
                } catch (Exception e) {
                }
            } else {
                // Otherwise membership is revalidated with this activity as the VipCallback, whose
                // onVipValidated repeats the steps of the success branch.
                try {
                    VipManager.validateVip(this, this);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Same steps as a successful result in onActivityResult: notify the filter fragment, relabel
     * the buy button and refetch home data.
     */
    @Override
    public final void onVipValidated() {
        try {
            if (filterFragment != null) {
                filterFragment.onOrderStart();
            }
            if (VipManager.checkVip(this)) {
                buyButton.setText(R.string.ci);
            } else {
                buyButton.setText(R.string.ch);
            }

            String url = "https://api.service.example/v1/" + "decoration/home";
            com.lzy.okgo.request.GetRequest request = com.lzy.okgo.OkGo.get(url);
            ApiRequests.addCommonHeaders(this, request.getHeaders(), null);

            request.tag(this).execute(new DecorationHomeCallback(this, ApiResult.class));
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public final void initView() {
        vipStatusView = (TextView)findViewById(R.id.a5r);

        ImageView back = (ImageView)findViewById(R.id.bs);
        // Both branches enable animation through the inherited fields; only the icon and the
        // transition type differ.
        if(intent.hasExtra(EXTRA_RIGHT)) {
            back.setBackgroundResource(R.drawable.vs);
            shouldAnimate = true;
            transitionType = 2;
        } else {
            back.setBackgroundResource(R.drawable.vv);
            shouldAnimate = true;
            transitionType = 1;
        }

        RelativeLayout backButton = (RelativeLayout)findViewById(R.id.b3);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                g.ʻ(this, v);
                onBackPressed();
            }
        });

        // This listener only makes the g.ʻ call and performs no navigation.
        RelativeLayout vipGuideButton = (RelativeLayout)findViewById(R.id.xs);
        vipGuideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                g.ʻ(this, v);
            }
        });

        buyButton = (Button)findViewById(R.id.cy);
        DrawableBuilder builder = new DrawableBuilder();
        // Converts 48 dp to pixels with rounding, e.g. density 2.0 gives 96.0 + 0.5 = 96.5, which
        // the cast truncates to 96 px.
        builder.cornerRadius = (int) (getResources().getDisplayMetrics().density * 48.0F + 0.5F);
        builder.orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        builder.gradientColors = new int[]{Color.parseColor("#FF5D78"), Color.parseColor("#FF5A94")};
        GradientDrawable backgroundGradient = builder.build();
        // setBackground exists from API 16; older devices fall back to setBackgroundDrawable.
        if(android.os.Build.VERSION.SDK_INT >= 16) {
            buyButton.setBackground(backgroundGradient);
        } else {
            buyButton.setBackgroundDrawable(backgroundGradient);
        }
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                g.ʻ(this, v);
                // The first event is labeled by current membership, so the same click reports
                // differently for members and non-members; each event has its own try so one
                // failure stops neither the other nor the payment launch.
                String status;
                if(VipManager.checkVip(DecorationHomePageActivity.this)) {
                    status = "会员";
                } else {
                    status = "非会员";
                }
                try {
                    MobclickAgent.onEvent(DecorationHomePageActivity.this, "vip_buy_click", status);
                } catch (Exception e) {}
                try {
                    MobclickAgent.onEvent(DecorationHomePageActivity.this, "vip_buy_info", "从会员首页");
                } catch (Exception e) {}

                PaymentActivity.start(DecorationHomePageActivity.this, "会员中心", false);
            }
        });

        // Initial label; it is re-chosen after payment results and after VIP validation.
        if(VipManager.checkVip(this)) {
            buyButton.setText(R.string.ci);
        } else {
            buyButton.setText(R.string.ch);
        }

        refreshLayout = (RefreshLayout)findViewById(R.id.z2);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.bu, R.color.e0, R.color.dz, R.color.bu);
        // Home data is fetched without paging, so only pull-to-refresh is enabled.
        refreshLayout.setLoadMoreEnabled(false);

        recyclerView = (RecyclerView)findViewById(R.id.tx);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Created here; initData later sets its listener, and showHomeInfo fills its items and
        // category fields.
        adapter = new DecorationCategoryAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final void initData() {
        // onVipClick opens or toggles the filter fragment, onLevelClick does the same for the
        // sticker fragment, and onCloseClick opens the VIP intro page; a fragment already held is
        // toggled instead of being created again.
        adapter.listener = new DecorationCategoryAdapter.CategoryActionListener() {
            @Override
            public void onVipClick() {
                if (DecorationHomePageActivity.this.filterFragment == null) {
                    showFilterFragment();
                } else {
                    toggleFragment(DecorationHomePageActivity.this.filterFragment);
                }
            }

            @Override
            public void onLevelClick() {
                if (DecorationHomePageActivity.this.stickerFragment == null) {
                    showStickerFragment();
                } else {
                    toggleFragment(DecorationHomePageActivity.this.stickerFragment);
                }
            }

            @Override
            public void onCloseClick() {
                // vipIntroUrl is null until the first home response arrives, so clicks before then
                // do nothing.
                if(vipIntroUrl != null && !"".equals(vipIntroUrl)) {
                    WebActivity.start(DecorationHomePageActivity.this, vipIntroUrl);
                }
            }
        };

        // First fetch; the request is tagged with this activity like every other home request
        // here.
        String url = "https://api.service.example/v1/" + "decoration/home";
        com.lzy.okgo.request.GetRequest request = com.lzy.okgo.OkGo.get(url);
        ApiRequests.addCommonHeaders(this, request.getHeaders(), null);

        request.tag(this).execute(new DecorationHomeCallback(this, ApiResult.class));

        // Posted to the view's queue so the spinner starts after the current setup finishes;
        // DecorationHomeCallback stops it 500 ms after the request ends.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public final void onRefresh() {
        // Pull-to-refresh refetches the whole home data, and showHomeInfo rebuilds every row from
        // the response.
        String url = "https://api.service.example/v1/" + "decoration/home";
        com.lzy.okgo.request.GetRequest request = com.lzy.okgo.OkGo.get(url);
        ApiRequests.addCommonHeaders(this, request.getHeaders(), null);

        request.tag(this).execute(new DecorationHomeCallback(this, ApiResult.class));
    }

    /**
     * Updates the screen from one home response; the adapter fields are assigned before setItems
     * so rows bind with the new values.
     */
    void showHomeInfo(VipHomeInfo data) {
        if(instance != null) {
            vipStatusView.setVisibility(View.VISIBLE);
            vipIntroUrl = data.getVipIntroUrl();
            if(data.getUserInfo() != null) {
                // vipInfo and userInfo keep their previous values when the response omits these
                // parts.
                adapter.vipInfo = data.getUserInfo();
            }
            if(data.getUsedDecoration() != null) {
                DecorationBean decoration = data.getUsedDecoration();
                adapter.userInfo = decoration;
                // The used decoration is also stored on the application object.
                if(decoration != null)
                    BelribexApplication.Companion.getThisApp().decorationBean = decoration;
            }

            // Rows are positional: index 0 is the banner and index 1 an empty slot, then the
            // headdress and card sections when present; with both present the list has four
            // entries, and with only the card it has three, the card at index 2.
            List<Object> items = new ArrayList<Object>();
            // banner
            items.add(data.getBanner());

            // empty slot at position 1
            items.add(1, null);

            if(data != null && data.getHeaddress() != null) {
                // Each section gets its layout style, single for headdress and triple for card,
                // and its category id is stored on the adapter.
                data.getHeaddress().setType(ImageUtils2.styleSingle);
                adapter.vipCategory = data.getHeaddress().getCategoryId();
                items.add(data.getHeaddress());
            }

            if(data != null && data.getCard() != null) {
                data.getCard().setType(ImageUtils2.styleTriple);
                adapter.normalCategory = data.getCard().getCategoryId();
                items.add(data.getCard());
            }

            adapter.setItems(items, true);
        }
    }

    public OnlineFilterFragment filterFragment;
    void showFilterFragment() {
        String key = OnlineFilterFragment.class.getName();
        // Looks the fragment up by its class-name tag first, so an instance the fragment manager
        // already holds is reused and only a missing one is created and added into container
        // R.id.hg.
        filterFragment = (OnlineFilterFragment) getSupportFragmentManager().findFragmentByTag(key);
        if (null == filterFragment) {
            filterFragment = OnlineFilterFragment.newInstance("原图.png");
            addFragment(filterFragment, R.id.hg, R.anim.x, R.anim.a0, key, true);
        }
    }

    public StickerFragment stickerFragment;
    private void showStickerFragment() {
        String key = StickerFragment.class.getName();
        stickerFragment = (StickerFragment) getSupportFragmentManager().findFragmentByTag(key);
        if (null == stickerFragment) {
            // Same lookup-then-add pattern as showFilterFragment, for a sticker fragment created
            // with argument 2.
            stickerFragment = StickerFragment.newInstance(2);
            addFragment(stickerFragment, R.id.hg, R.anim.x, R.anim.a0, key, true);
        }
    }
}
