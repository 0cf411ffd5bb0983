/*
 * Shows one poster's preview images, fetched by id, in a paged and scaled list that scrolls itself
 * back and forth, under a button that either opens payment or returns RESULT_OK to the caller. A
 * fragment opens it through startPoster. onCreate builds the views before the data, so the
 * adapter, list and handler exist when the network callback fills the list. The paid flag is read
 * from VipManager at creation, on resume, on each button press and when asynchronous validation
 * answers through onVipValidated, and it sets the button's label. The touch listener and
 * showPoster start and stop AutoScrollHandler with messages 100 and 200.
 */
package com.fenmevia.belribex.pins.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.base.BaseActivity;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.payment.PaymentActivity;
import com.fenmevia.belribex.pins.adapter.PreviewAdapter;
import com.fenmevia.belribex.pins.template.TemplateMeta;
import com.fenmevia.belribex.util.ApiRequests;
import com.fenmevia.belribex.util.VipManager;
import com.fenmevia.belribex.widget.ScalePagerLayoutManager;
import com.fenmevia.belribex.widget.ScrollResetListener;
import com.belribex.commons.util.DrawableBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements VipManager.VipCallback so that validateVip in onResume can report a positive result
 * back through onVipValidated.
 */
public class PosterDialogActivity extends BaseActivity implements VipManager.VipCallback {
    private static final String TAG = PosterDialogActivity.class.getSimpleName();
    private View containerView;
    private ImageView backButton;
    private RecyclerView posterList;
    private TextView tipText;
    private TextView actionButton;
    private PosterDialogActivity.AutoScrollHandler scrollHandler;
    private PreviewAdapter adapter;
    private List<String> imageUrls;
    private int type = 0;
    /**
     * Mirrors VipManager.checkVip; it picks both the button label and what a button press does.
     */
    boolean paid;

    /**
     * Request code 100 is what the calling fragment sees in onActivityResult, with RESULT_OK only
     * when a paid user pressed the action button.
     */
    public static void startPoster(Fragment fragment, String ppId, int type) {
        Intent intent = new Intent(fragment.getActivity(), PosterDialogActivity.class);
        intent.putExtra("ppId", ppId);
        intent.putExtra("type", type);
        fragment.startActivityForResult(intent, 100);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested only below API 26.
        if(android.os.Build.VERSION.SDK_INT < 26) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.setContentView(R.layout.b4);
        Window window = this.getWindow();
        if(window != null) {
            // -1 is LayoutParams.MATCH_PARENT, so the window is stretched to full width and
            // height.
            window.setLayout(-1, -1);
        }

        // initView must run first: initData's updateActionButton writes to actionButton, and the
        // later network callback fills the adapter and list created in initView.
        this.initView();
        this.initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.refreshPaidState();

        try {
            // Passes this activity as the callback, so a positive answer arrives in
            // onVipValidated.
            VipManager.validateVip(this, this);
        } catch (Exception e) {
        }
    }

    @Override
    public final void initView() {
        this.containerView = this.findViewById(R.id.a7t);
        this.actionButton = (TextView) this.findViewById(R.id.a5e);
        this.tipText = (TextView) this.findViewById(R.id.a3n);
        this.posterList = (RecyclerView) this.findViewById(R.id.wa);
        this.backButton = (ImageView) this.findViewById(R.id.lu);

        // init views
        float density = this.getResources().getDisplayMetrics().density;
        DrawableBuilder containerBuilder = new DrawableBuilder();
        containerBuilder.shape = 0;
        // Converts 14.4dp to whole pixels with rounding, e.g. at density 2.0: 28.8 + 0.5 = 29.3,
        // cast to 29px.
        containerBuilder.cornerRadius = (int) (density * 14.4F + 0.5F);
        // -1 is the int colour 0xFFFFFFFF, opaque white.
        containerBuilder.strokeColor = -1;
        containerBuilder.gradientColors = null;
        GradientDrawable containerDrawable = containerBuilder.build();
        if (Build.VERSION.SDK_INT >= 16) {
            this.containerView.setBackground(containerDrawable);
        } else {
            this.containerView.setBackgroundDrawable(containerDrawable);
        }
        DrawableBuilder buttonBuilder = new DrawableBuilder();
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        int startColor = ContextCompat.getColor(this, R.color.bl);
        int endColor = ContextCompat.getColor(this, R.color.bm);
        buttonBuilder.orientation = orientation;
        buttonBuilder.gradientColors = new int[]{startColor, endColor};
        // This radius is in raw pixels and is not scaled by density, unlike the container's
        // radius.
        buttonBuilder.cornerRadius = 48.0F;
        GradientDrawable buttonDrawable = buttonBuilder.build();
        if (Build.VERSION.SDK_INT >= 16) {
            this.actionButton.setBackground(buttonDrawable);
        } else {
            this.actionButton.setBackgroundDrawable(buttonDrawable);
        }
        // The adapter holds this same list, and showPoster appends to it, so the field must not be
        // replaced by a new list.
        this.imageUrls = new ArrayList<>();
        this.adapter = new PreviewAdapter(this, this.imageUrls);
        this.posterList.addOnScrollListener(new ScrollResetListener());
        float density1 = this.getResources().getDisplayMetrics().density;
        // At density 3.0 the margin is 20.5 * 3 + 0.5 = 62px and the offset below is 37.5 * 3 +
        // 0.5 = 113px.
        int pageMargin = (int) (density1 * 20.5F + 0.5F);
        float density2 = this.getResources().getDisplayMetrics().density;
        int offset = (int) (density2 * 37.5F + 0.5F);
        this.posterList.setLayoutManager(new ScalePagerLayoutManager(0.8867F, pageMargin, 1.0F, offset));
        this.posterList.setAdapter(this.adapter);
        this.posterList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                // Pause auto-scrolling while the list is touched
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // scrollHandler is created in initData, which onCreate runs straight after
                        // initView, so it exists before any touch can arrive.
                        PosterDialogActivity.this.scrollHandler.sendEmptyMessage(200);
                        break;
                    case MotionEvent.ACTION_UP:
                        PosterDialogActivity.this.scrollHandler.sendEmptyMessage(100);
                        break;
                }

                // Returning false leaves the event to the RecyclerView, so manual scrolling still
                // works while auto-scroll is paused.
                return false;
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
                PosterDialogActivity.this.onBackPressed();
            }
        });
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
                // Re-reads the VIP state first, so a purchase finished elsewhere is honoured on
                // this press.
                refreshPaidState();

                if (!PosterDialogActivity.this.paid) {
                    PaymentActivity.start(PosterDialogActivity.this, "\u4ece\u5728\u7ebf\u6d77\u62a5\u5e93",
                                       true);
                } else {
                    // The caller's onActivityResult gets RESULT_OK with request code 100.
                    PosterDialogActivity.this.setResult(Activity.RESULT_OK);
                    PosterDialogActivity.this.finish();
                    PosterDialogActivity.this.updateActionButton();
                }

            }
        });
    }

    @Override
    public final void initData() {
        this.scrollHandler = new PosterDialogActivity.AutoScrollHandler(this);
        // Seeds paid before the first label is set; onResume refreshes it again later.
        this.paid = VipManager.checkVip(this);
        this.updateActionButton();
        Intent intent = this.getIntent();
        if(intent != null) {
            String ppId = intent.getStringExtra("ppId");
            // Defaults to 0 when the extra is absent.
            this.type = intent.getIntExtra("type", 0);
            this.loadPoster(ppId);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.scrollHandler.sendEmptyMessage(200);
    }

    /**
     * Only a false-to-true change relabels the button. For true-to-false, only the field changes
     * here.
     */
    public final void refreshPaidState() {
        boolean valid = VipManager.checkVip(this);
        if(this.paid != valid) {
            if(valid && !this.paid) {
                this.paid = true;
                this.updateActionButton();
            }

            this.paid = valid;
        }

    }

    /**
     * Repeated callbacks do nothing after the first, because paid is already true.
     */
    @Override
    public final void onVipValidated() {
        if(!this.paid) {
            this.paid = true;
            this.updateActionButton();
        }

    }

    private void updateActionButton() {
        // This call and refreshPaidState call each other. The recursion stops because
        // refreshPaidState sets paid to true before calling back, so the nested refresh sees no
        // change.
        this.refreshPaidState();
        if(this.paid) {
            this.actionButton.setText(this.getResources().getString(R.string.dg));
        } else {
            this.actionButton.setText(this.getResources().getString(R.string.py));
        }

    }

    private void loadPoster(String ppId) {
        // String.valueOf turns a null ppId into the text "null", so the path is still built.
        com.lzy.okgo.request.GetRequest posterRequest = com.lzy.okgo.OkGo.get("https://api.app.example/v1/"
                .concat(String.valueOf("poster/".concat(String.valueOf(ppId)))));
        ApiRequests.addCommonHeaders(this, posterRequest.getHeaders(), null);
        ApiCallback callback = new ApiCallback<ApiResult<TemplateMeta>>(ApiResult.class, this) {


            @Override
            public final void onSuccess(ApiResult<TemplateMeta> result) {
                TemplateMeta meta = result.getData();
                // With no data nothing is shown and auto-scroll is never started.
                if(meta != null) {
                    PosterDialogActivity.this.showPoster(meta);
                }

            }
        };
        // Tagging the request with the activity lets OkGo requests be cancelled by that tag.
        posterRequest.tag(this).execute(callback);
    }

    private void showPoster(TemplateMeta meta) {
        String tip = meta.getTip();
        if(tip != null) {
            this.tipText.setText(tip);
        }

        List<String> previewList = meta.getPreviewList();
        if(previewList != null && previewList.size() > 0) {
            this.imageUrls.addAll(previewList);
            this.adapter.notifyDataSetChanged();
            // Scrolling starts only once there are items to move between.
            this.scrollHandler.sendEmptyMessage(100);
        }

    }

    // Scrolls the preview list back and forth; message 100 starts, 200 stops
    static final class AutoScrollHandler extends Handler {
        final int DELAY_MS;
        /**
         * Only a weak reference is held, so pending posts don't keep a finished activity alive;
         * run checks it for null.
         */
        WeakReference<PosterDialogActivity> activityRef;
        int position;
        boolean forward;
        final Runnable scrollRunnable;

        AutoScrollHandler(PosterDialogActivity activity) {
            this.DELAY_MS = 1500;
            this.position = 0;
            this.forward = true;
            this.scrollRunnable = new Runnable() {
                @Override
                public final void run() {
                    PosterDialogActivity activity = AutoScrollHandler.this.activityRef.get();
                    if(activity != null) {
                        // The position is read from the layout manager on each tick, so a manual
                        // swipe is taken as the new starting point.
                        AutoScrollHandler.this.position = ((ScalePagerLayoutManager) activity.posterList
                                .getLayoutManager()).getCurrentPosition();
                        if(AutoScrollHandler.this.position < activity.adapter.getItemCount()) {
                            // With 3 items the path is 0, 1, 2, 1, 0, 1. At 2 the direction turns
                            // back, and at 0 it turns forward. With one item, position 0 is also
                            // the last, so it steps to -1, fails the range check, and the loop
                            // ends.
                            if(AutoScrollHandler.this.position == activity.adapter
                                .getItemCount() - 1) {
                                AutoScrollHandler.this.forward = false;
                            } else if(AutoScrollHandler.this.position == 0) {
                                AutoScrollHandler.this.forward = true;
                            }

                            if(AutoScrollHandler.this.forward) {
                                ++AutoScrollHandler.this.position;
                            } else {
                                --AutoScrollHandler.this.position;
                            }

                            if(AutoScrollHandler.this.position >= 0 && AutoScrollHandler.this.position < activity.adapter
                                .getItemCount()) {
                                activity.posterList.smoothScrollToPosition(AutoScrollHandler.this.position);
                                // Re-posting itself keeps the loop going until message 200 removes
                                // it or the next position falls out of range.
                                AutoScrollHandler.this.postDelayed(this, 1500L);
                            }
                        }
                    }

                }
            };
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // The first tick comes 1500ms after the start message.
                    this.postDelayed(this.scrollRunnable, 1500L);
                    break;
                case 200:
                    // removeCallbacks drops every pending post of this runnable, which halts the
                    // loop.
                    this.removeCallbacks(this.scrollRunnable);
            }

        }
    }
}
