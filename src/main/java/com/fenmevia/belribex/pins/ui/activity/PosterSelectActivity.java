/*
 * Lets the user pick a poster template. It fetches poster categories, builds one
 * PosterCategoryFragment per valid category in a ViewPager with sliding tabs, and routes a picked
 * template by launch type. Type 0, from launch and launchWithChallenge, shows an in-place
 * PinsFragment detail that back press hides again. Type 1, from launchWithImages, posts a
 * StyleHolder on EventBus and opens CutpasteActivity with the passed images. initData builds a
 * thread pool sized by CPU count; every category fragment shares it and onDestroy shuts it down.
 * The category request is sent only after initView and initData, because its callback needs the
 * pager, tab layout and executor.
 */
package com.fenmevia.belribex.pins.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;

import com.lzy.okgo.model.Response;
import com.flyco.tablayout.SlidingTabLayout;
import com.fenmevia.belribex.MainActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.base.BaseActivity;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.CutpasteActivity;
import com.fenmevia.belribex.pins.PinsFragment;
import com.fenmevia.belribex.pins.adapter.FragmentListPagerAdapter;
import com.fenmevia.belribex.pins.model.poster.Category;
import com.fenmevia.belribex.pins.template.Challenge;
import com.fenmevia.belribex.pins.text.StyleHolder;
import com.fenmevia.belribex.pins.ui.poster.PosterCategoryFragment;
import com.fenmevia.belribex.util.ApiRequests;
import com.belribex.commons.util.DrawableBuilder;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class PosterSelectActivity extends BaseActivity {
    static final String TAG = PosterSelectActivity.class.getSimpleName();
    /**
     * Taken from the "ppc_id" extra and used only to preselect the matching tab.
     */
    private String categoryId = null;
    private String ppId = null;
    private int layoutNum = 0;
    private int type = 0;
    private ExecutorService executor;
    private List<String> imageList;
    ImageView backButton;
    ViewPager viewPager;
    SlidingTabLayout tabLayout;
    View contentView;
    private List<Category> categories;
    private List<Fragment> pages;
    private FragmentListPagerAdapter pagerAdapter;
    private String[] tabTitles;
    private int screenWidth;
    private PinsFragment posterFragment;
    /**
     * True while the PinsFragment detail is showing; onBackPressed uses it to close the detail
     * instead of the activity.
     */
    private boolean inDetail;
    private FragmentManager fragmentManager;

    public static void launchWithChallenge(Activity activity, String challengeId) {
        BelribexApplication.instance.finishAllExcept(activity.getClass());
        Intent intent = new Intent(activity, PosterSelectActivity.class);
        // Explicit null extras make ppc_id and pp_id read back as null, so no tab is preselected;
        // type 0 selects the in-place detail path.
        intent.putExtra("ppc_id", (String) null);
        intent.putExtra("pp_id", (String) null);
        intent.putExtra("type", 0);
        intent.putExtra("challengeId", challengeId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.x, R.anim.a0);
    }

    public static void launch(Activity activity) {
        launchWithChallenge(activity, null);
    }

    public static void launchWithImages(Activity activity, int layoutNum, ArrayList<String> imageList) {
        BelribexApplication.instance.finishAllExcept(MainActivity.class);
        Intent intent = new Intent(activity, PosterSelectActivity.class);
        intent.putExtra("layout_num", layoutNum);
        intent.putExtra("img_list", imageList);
        // Type 1 routes picks to CutpasteActivity. No challengeId is put, so getStringExtra
        // returns null for it later.
        intent.putExtra("type", 1);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.x, R.anim.a0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.b5);
        this.fragmentManager = this.getSupportFragmentManager();
        this.screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        this.initView();
        this.initData();
        com.lzy.okgo.request.GetRequest request = com.lzy.okgo.OkGo.get("https://api.app.example/v1/".concat(String.valueOf("poster/category")));
        ApiRequests.addCommonHeaders(this, request.getHeaders(), null);
        ApiCallback callback = new ApiCallback<ApiResult<Category>>(ApiResult.class, this) {

            @Override
            public final void onSuccess(ApiResult<Category> result) {
                List<Category> dataList = result.getDataList();
                if(dataList != null) {
                    new StringBuilder("pinsPosterConfig: ").append(dataList.toString());
                    PosterSelectActivity.this.showCategories(dataList);
                }

            }

            @Override
            public final void onError(Response<ApiResult<Category>> exception) {
            }
        };
        request.tag(this).execute(callback);
    }

    @Override
    public final void initView() {
        this.contentView = this.findViewById(R.id.k8);
        this.tabLayout = (SlidingTabLayout) this.findViewById(R.id.k7);
        this.viewPager = (ViewPager) this.findViewById(R.id.a90);
        this.backButton = (ImageView) this.findViewById(R.id.lu);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
                PosterSelectActivity.this.onBackPressed();
            }
        });
        this.categories = new ArrayList<>();
        DrawableBuilder backgroundBuilder = new DrawableBuilder();
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        int topColor = Color.parseColor("#fff7fb");
        int bottomColor = Color.parseColor("#ffffff");
        backgroundBuilder.orientation = orientation;
        backgroundBuilder.gradientColors = new int[]{topColor, bottomColor};
        GradientDrawable background = backgroundBuilder.build();
        if (Build.VERSION.SDK_INT >= 16) {
            this.contentView.setBackground(background);
        } else {
            this.contentView.setBackgroundDrawable(background);
        }
        this.pages = new ArrayList<>();
        this.pagerAdapter = new FragmentListPagerAdapter(this.getSupportFragmentManager(), this.pages);
        // Keeps up to four pages on each side of the current one alive.
        this.viewPager.setOffscreenPageLimit(4);
        this.viewPager.setAdapter(this.pagerAdapter);
    }

    @Override
    public final void initData() {
        int maxThreads = 4;
        Intent intent = this.getIntent();
        if(intent != null) {
            this.categoryId = intent.getStringExtra("ppc_id");
            this.ppId = intent.getStringExtra("pp_id");
            this.layoutNum = intent.getIntExtra("layout_num", 0);
            this.imageList = intent.getStringArrayListExtra("img_list");
            this.type = intent.getIntExtra("type", 0);
        }

        // Caps the pool at 4 threads, e.g. 8 CPUs give 4 threads, 2 CPUs give 2, and a failed
        // count gives 1.
        int cpuCount = this.cpuCount();
        if(cpuCount <= 4) {
            maxThreads = cpuCount;
        }

        // Core and maximum size are equal and the queue is unbounded, so extra tasks wait instead
        // of being rejected. allowCoreThreadTimeOut lets idle threads end after 60 seconds.
        ThreadPoolExecutor poolExecutor = new ThreadPoolExecutor(maxThreads, maxThreads, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        poolExecutor.allowCoreThreadTimeOut(true);
        this.executor = poolExecutor;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts running tasks and drops queued ones, so fragment work stops with
        // the activity.
        this.executor.shutdownNow();
    }

    private void showCategories(List<Category> categories) {
        if(categories != null && categories.size() > 0) {
            // 20dp rounded to whole pixels, e.g. 60px at density 3.0; it serves as each tab's
            // padding and as the screen slack.
            float marginPx = (float) ((int) (this.getResources().getDisplayMetrics().density * 20.0F + 0.5F));
            TextPaint textPaint = new TextPaint();
            float totalWidth = 0.0F;

            for (Category category : categories) {
                if(category != null) {
                    String categoryId = category.getCategoryId();
                    String name = category.getName();
                    // Categories missing an id or a name are skipped, so they get neither a tab
                    // nor a page.
                    if(categoryId != null && name != null) {
                        this.categories.add(category);
                        // Estimates the tab strip width as each name's width plus one margin,
                        // measured with a default TextPaint.
                        totalWidth = textPaint.measureText(name) + totalWidth + marginPx;
                    }
                }
            }

            if(this.categories.size() > 0) {
                // Tabs share the width equally only when they all fit on screen
                if(totalWidth > (float) this.screenWidth - marginPx) {
                    this.tabLayout.setTabSpaceEqual(false);
                } else {
                    this.tabLayout.setTabSpaceEqual(true);
                }

                this.setupTabs();
            }
        }

    }

    private void setupTabs() {
        int currentIndex = -1;

        // Pages are added in category order, so page i matches tab i. If several ids match, the
        // last one wins for preselection.
        for(int i = 0; i < this.categories.size(); ++i) {
            String categoryId = this.categories.get(i).getCategoryId();
            if(this.categoryId != null && categoryId != null && this.categoryId.equals(categoryId)) {
                currentIndex = i;
            }

            PosterCategoryFragment categoryFragment = PosterCategoryFragment.newInstance(categoryId, this.ppId, this.layoutNum, this.type);
            // Set before the fragment is attached, so every page runs its work on this activity's
            // shared pool.
            categoryFragment.executor = this.executor;
            categoryFragment.listener = new PosterCategoryFragment.OnPosterClickListener() {
                @Override
                public final void onPosterSelected(Challenge challenge) {
                    if(PosterSelectActivity.this.type == 0) {
                        PosterSelectActivity.this.showPosterFragment(challenge);
                    } else {
                        EventBus.getDefault().post(new StyleHolder(challenge));
                        // Null when launched through launchWithImages, which puts no challengeId
                        // extra.
                        String challengeId = PosterSelectActivity.this.getIntent().getStringExtra("challengeId");
                        CutpasteActivity.start(PosterSelectActivity.this, (ArrayList) PosterSelectActivity.this.imageList,
                            3, 0, challenge, challengeId,
                            true);
                    }

                }
            };
            this.pages.add(categoryFragment);
        }

        this.tabTitles = new String[this.categories.size()];

        for(int i = 0; i < this.categories.size(); ++i) {
            this.tabTitles[i] = this.categories.get(i).getName();
        }

        this.tabLayout.setViewPager(this.viewPager, this.tabTitles);
        this.pagerAdapter.notifyDataSetChanged();
        // Preselects only with a requested id, a match, and more pager child views than the index;
        // otherwise the first tab stays.
        if(this.categoryId != null && currentIndex >= 0 && this.viewPager.getChildCount() > currentIndex) {
            this.viewPager.setCurrentItem(currentIndex, true);
        }

    }

    // Counts the cpuN entries of the kernel's cpu directory; 1 if that fails
    private int cpuCount() {
        try {
            // Matches "cpu" followed by exactly one digit, so entries like cpufreq and cpuidle are
            // not counted, and neither are cpu10 and above.
            final class CpuFilter implements FileFilter {
                @Override
                public final boolean accept(File file) {
                    return Pattern.matches("cpu[0-9]", file.getName());
                }
            }
            File cpuDir = new File("/sys/devices/system/cpu/");
            // listFiles returns null if the directory can't be listed; cpus.length then throws,
            // and the catch returns 1.
            File[] cpus = cpuDir.listFiles(new CpuFilter());
            new StringBuilder("CPU Count: ").append(cpus.length);
            return cpus.length;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    private void showPosterFragment(Challenge challenge) {
        this.inDetail = true;
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        // 4097 equals FragmentTransaction.TRANSIT_FRAGMENT_OPEN.
        transaction.setTransition(4097);
        // The detail fragment is created and added once, and later picks only show it again.
        if(this.posterFragment == null) {
            this.posterFragment = PinsFragment.newInstance(this.getIntent().getStringExtra("challengeId"), null, 0);
            this.posterFragment.mode = 3;
            transaction.add(R.id.pz, this.posterFragment);
            com.growingio.android.sdk.b.g.ʻ(this.posterFragment);
        }

        transaction.show(this.posterFragment);
        com.growingio.android.sdk.b.g.ʿ(this.posterFragment);
        transaction.commit();
        // The fragment must be attached (its views bound) before it takes the challenge.
        this.fragmentManager.executePendingTransactions();
        this.posterFragment.setChallenge(challenge);
    }

    /**
     * Only reached while inDetail is true, which showPosterFragment sets after creating
     * posterFragment, so the field is non-null here.
     */
    private void hideDetail() {
        PinsFragment pinsFragment = this.posterFragment;
        // Clears any earlier photo selection and preview, so the next template opens without it.
        if(pinsFragment.selectedPhotos != null && pinsFragment.selectedPhotos.size() > 0) {
            pinsFragment.clearSelection();
            pinsFragment.previewImage.setImageResource(0);
        }

        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        // 8194 equals FragmentTransaction.TRANSIT_FRAGMENT_CLOSE.
        transaction.setTransition(8194);
        transaction.hide(this.posterFragment);
        transaction.commit();

        // Reset so the next back press leaves the activity.
        this.inDetail = false;
    }

    @Override
    public void onBackPressed() {
        // While the detail is showing, back closes it and the activity stays open.
        if(this.inDetail) {
            this.hideDetail();
        } else {
            super.onBackPressed();
        }

    }
}
