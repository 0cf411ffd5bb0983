/*
 * Builds the rows of a decoration home list. Position 0 is a header: a banner pager when vipInfo
 * is absent or not a member, otherwise a membership card. Position 1 is a row of shortcut buttons,
 * and each later position is a category row with its own horizontal list. The host must set the
 * public fields vipInfo, vipCategory, normalCategory, userInfo and listener before binding,
 * because bindItem reads them at bind time and the click handlers read them at click time. Clicks
 * either go to CategoryActionListener or directly launch DecorationCategoryActivity or
 * PosterSelectActivity.
 */
package com.fenmevia.belribex.decoration.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.b.g;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.adapter.ViewPagerAdapter;
import com.fenmevia.belribex.decoration.DecorationCategoryActivity;
import com.fenmevia.belribex.entity.BannerBean;
import com.fenmevia.belribex.entity.CategoryEntity;
import com.fenmevia.belribex.entity.DecorationBean;
import com.fenmevia.belribex.entity.UserInfo;
import com.fenmevia.belribex.pins.ui.activity.PosterSelectActivity;
import com.fenmevia.belribex.util.ImageUtils2;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.commons.util.DrawableBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class DecorationCategoryAdapter extends BaseRecyclerAdapter<Object> {
    /**
     * Measured once in the constructor and later used to size the growth progress bar; this class
     * never refreshes it.
     */
    private int screenWidth;
    /**
     * The most recently bound header row, either the banner or the membership card, kept so the
     * host can reach it; each bind of position 0 overwrites it.
     */
    public View headerView;

    Context context;
    private int screenHeight;

    /**
     * Decides the header type in resolveViewType and fills every field of the membership card.
     */
    public UserInfo vipInfo;
    /**
     * Category id that the first shortcut button passes to DecorationCategoryActivity.
     */
    public String vipCategory;
    /**
     * Category id that the second shortcut button passes to DecorationCategoryActivity.
     */
    public String normalCategory;
    public DecorationBean userInfo;


    /**
     * Callbacks for clicks the adapter does not handle itself; each call is guarded by a null
     * check, so with no listener set those clicks do nothing.
     */
    public interface CategoryActionListener {
        void onCloseClick();

        void onVipClick();

        void onLevelClick();
    }

    public CategoryActionListener listener;

    /**
     * The context must be an Activity, because bindItem casts it to Activity to inflate banner
     * pages and to launch poster selection.
     */
    public DecorationCategoryAdapter(Context context) {
        super(context);
        this.context = context;
        initScreenSize();
    }

    /**
     * 初始化屏幕的宽高
     */
    private void initScreenSize() {
        // Reads the default display size in pixels at the moment the adapter is built.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
    }


    @Override
    public ItemViewType[] getViewTypes() {
        // The ids here must match the values returned by resolveViewType: 0 banner, 1 membership,
        // 2 entry row, 3 category row.
        return new ItemViewType[]{
                new ItemViewType(0, R.layout.c_),//banner
                new ItemViewType(1, R.layout.ca),//membership
                new ItemViewType(2, R.layout.c9),//entry
                new ItemViewType(3, R.layout.kz),//category
        };
    }

    /**
     * Type depends only on position. For example, a five-item list with a non-member resolves to
     * 0, 2, 3, 3, 3, and with a member whose getIsVip() is "1" it resolves to 1, 2, 3, 3, 3.
     */
    @Override
    public int resolveViewType(int position) {
        if (position == 0) {
            if (vipInfo != null && vipInfo.getIsVip().equals("1")) {
                return 1;
            }
            return 0;
        }
        if (position == 1) {
            return 2;
        }
        return 3;
    }

    /**
     * No per-holder setup happens here; lookups go through ViewFinder's cache and listeners are
     * attached in bindItem.
     */
    @Override
    public void initItemView(View view, int viewType) {

    }

    @Override
    public void bindItem(int position, View view, int viewType, Object item) {
        switch (viewType) {
            case 0:
                headerView = view;
                ViewPager viewPager = ViewFinder.findOrCacheView(view, R.id.a8p);
                // For the banner row the item is the whole List of BannerBean, not a single bean.
                List rs = (List) item;
                ArrayList<View> viewList = new ArrayList<>();
                for (BannerBean banner : (List<BannerBean>) rs) {
                    // Each banner inflates its own page layout, but only the inner ImageView is
                    // handed to the pager.
                    View view_banner = ((Activity) context).getLayoutInflater().inflate(R.layout.cb, null);
                    ImageView iv = (ImageView) view_banner.findViewById(R.id.iv);
                    ((GlideRequests) Glide.with(context))
                            .load(banner.getImage())
                            .centerCrop().placeholder(R.color.e3)
                            .into(iv);

                    viewList.add(iv);
                }
                // A fresh ViewPagerAdapter is created on every bind, so the pages always match the
                // current list.
                viewPager.setAdapter(new ViewPagerAdapter(viewList));
                break;
            case 1:
                headerView = view;
                ImageView clsoeImage = ViewFinder.findOrCacheView(view, R.id.jg);
                clsoeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        g.ʻ(this, v);
                        if (listener != null) {
                            listener.onCloseClick();
                        }
                    }
                });

                ImageView avatarImage = ViewFinder.findOrCacheView(view, R.id.tu);
                ((GlideRequests) Glide.with(context))
                        .load(vipInfo.getuAvatar())
                        .centerCrop().placeholder(R.color.e3)
                        .into(avatarImage);

                ImageView headImage = ViewFinder.findOrCacheView(view, R.id.a6n);
                // The headdress comes from the application-wide decorationBean, not from the
                // userInfo field, and is hidden when absent.
                DecorationBean decorationBean = BelribexApplication.getThisApp().decorationBean;
                if (decorationBean == null || decorationBean.getHeaddress() == null) {
                    headImage.setVisibility(View.GONE);
                } else {
                    headImage.setVisibility(View.VISIBLE);
                    ImageUtils2.displayImage(headImage, decorationBean.getHeaddress());
                }

                //到期时间
                TextView tv_exprietime = (TextView) ViewFinder.findOrCacheView(view, R.id.a6b);
                // The expiry value is in seconds and is multiplied by 1000 for Date's
                // milliseconds. For example, 86400 becomes 86,400,000 ms, one day after the epoch,
                // and is formatted in the device's default time zone.
                long l = Long.valueOf(vipInfo.getExpireDate());
                Date date = new Date(l * 1000);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                tv_exprietime.setText(sdf.format(date));

                //vip tag
                TextView tv_level = (TextView) ViewFinder.findOrCacheView(view, R.id.a6e);
                DrawableBuilder levelBuilder = new DrawableBuilder();
                // Converts 3dp to pixels with rounding; at density 2.0 this is 6.0 + 0.5 = 6.5,
                // truncated to 6px.
                levelBuilder.cornerRadius = (int) (context.getResources().getDisplayMetrics().density * 3.0F + 0.5F);
                levelBuilder.solidColor = Color.parseColor("#FFBD00");
                levelBuilder.gradientColors = null;
                GradientDrawable levelDrawable = levelBuilder.build();
                if (Build.VERSION.SDK_INT >= 16) {
                    tv_level.setBackground(levelDrawable);
                } else {
                    tv_level.setBackgroundDrawable(levelDrawable);
                }
                tv_level.setText(vipInfo.getLevel());

                //成长值
                TextView tv_grow = (TextView) ViewFinder.findOrCacheView(view, R.id.a6c);
                // The R.string.cm format receives, in order, the current growth value, the next
                // level and the growth value for the next level.
                tv_grow.setText(String.format(context.getResources().getString(R.string.cm), vipInfo.getGrowthValue(), vipInfo.getNextLevel(), vipInfo.getNextGrowthValue()));

                ImageView im_pro_back = (ImageView) ViewFinder.findOrCacheView(view, R.id.jn);
                DrawableBuilder backBuilder = new DrawableBuilder();
                // The track behind the progress bar uses an 8dp radius in grey, and the fill drawn
                // below sits on top of it.
                backBuilder.cornerRadius = (int) (context.getResources().getDisplayMetrics().density * 8.0F + 0.5F);
                backBuilder.solidColor = Color.parseColor("#E0E0E3");
                backBuilder.gradientColors = null;
                GradientDrawable backDrawable = backBuilder.build();
                if (Build.VERSION.SDK_INT >= 16) {
                    im_pro_back.setBackground(backDrawable);
                } else {
                    im_pro_back.setBackgroundDrawable(backDrawable);
                }

                ImageView im_pro = (ImageView) ViewFinder.findOrCacheView(view, R.id.jo);
                // The fill bar gets per-corner radii in the same yellow as the level tag.
                DrawableBuilder proBuilder = new DrawableBuilder()
                        .cornerRadii(context, new float[]{8.0F, 8.0F, 0.0F, 0.0F, 0.0F, 0.0F, 8.0F, 8.0F});
                proBuilder.solidColor = Color.parseColor("#FFBD00");
                proBuilder.gradientColors = null;
                GradientDrawable proDrawable = proBuilder.build();
                if (Build.VERSION.SDK_INT >= 16) {
                    im_pro.setBackground(proDrawable);
                } else {
                    im_pro.setBackgroundDrawable(proDrawable);
                }

                // Progress is growth / (growth + nextGrowth). For example, 300 and 700 give 0.3.
                // If either value fails to parse, pro stays 1 and the bar is drawn at full width.
                float pro = 1f;
                try {
                    float v1 = Float.valueOf(vipInfo.getGrowthValue());
                    float v2 = Float.valueOf(vipInfo.getNextGrowthValue());

                    float v = v1 + v2;

                    pro = Float.valueOf(vipInfo.getGrowthValue()) / v;
                } catch (Exception e) {
                }

                // The bar's full width is the screen width minus 72dp. For example, 1080px at
                // density 3 gives 1080 - 216 = 864px, so 0.3 progress becomes 259px.
                int dp72 = (int) (72 * context.getResources().getDisplayMetrics().density + 0.5f);

                int width = (screenWidth - dp72);

                float procWidth = pro * width;

                // Changes the existing layout params in place so the other layout attributes from
                // the XML are kept.
                ViewGroup.LayoutParams layoutParams = im_pro.getLayoutParams();
                layoutParams.width = (int) procWidth;
                im_pro.setLayoutParams(layoutParams);

                TextView tv_minlevel = (TextView) ViewFinder.findOrCacheView(view, R.id.a6f);
                tv_minlevel.setText(vipInfo.getLevel());

                TextView tv_maxlevel = (TextView) ViewFinder.findOrCacheView(view, R.id.a6g);
                tv_maxlevel.setText(vipInfo.getNextLevel());
                break;
            case 2:
                View categoryEntry = ViewFinder.findOrCacheView(view, R.id.a5z);
                categoryEntry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        g.ʻ(this, v);
                        // The first button opens the single-style category with vipCategory; the
                        // second opens the triple-style category with normalCategory.
                        DecorationCategoryActivity.launch(context, ImageUtils2.styleSingle, vipCategory);
                    }
                });

                View memberCategoryEntry = ViewFinder.findOrCacheView(view, R.id.a5p);
                memberCategoryEntry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        g.ʻ(this, v);
                        DecorationCategoryActivity.launch(context, ImageUtils2.styleTriple, normalCategory);
                    }
                });

                View exprieNow = ViewFinder.findOrCacheView(view, R.id.a5y);
                exprieNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        g.ʻ(this, v);
                        if (listener != null) {
                            listener.onVipClick();
                        }
                    }
                });

                View viewVipLeval = ViewFinder.findOrCacheView(view, R.id.a6_);
                viewVipLeval.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        g.ʻ(this, v);
                        if (listener != null) {
                            listener.onLevelClick();
                        }
                    }
                });

                View view2AddImage = ViewFinder.findOrCacheView(view, R.id.a67);
                view2AddImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        g.ʻ(this, v);
                        // Records the current activity class on the application before poster
                        // selection opens.
                        BelribexApplication.instance.setSourceActivity(((Activity) context).getClass());
                        PosterSelectActivity.launch(((Activity) context));
                    }
                });
                break;
            case 3:
                // Category rows receive a CategoryEntity; its type and the entity itself are final
                // so the click handler can read them later.
                final CategoryEntity category = (CategoryEntity) item;
                final String type = category.getType();
                View textView = ViewFinder.findOrCacheView(view, R.id.a6c);
                ((TextView)textView).setText(category.getTitle());
                View viewAllView = ViewFinder.findOrCacheView(view, R.id.a60);
                ((TextView)viewAllView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        g.ʻ(this, v);
                        // Whatever userInfo holds, the launch below always runs for this click.
                        if (userInfo != null) {
                            if (type.equals(ImageUtils2.styleSingle)) {
                                Object headdress = userInfo.getHeaddress();
                            }
                            if (type.equals(ImageUtils2.styleTriple)) {
                                Object card = userInfo.getCard();
                            }
                        }
                        DecorationCategoryActivity.launch(context, type, category.getCategoryId());
                    }
                });
                RecyclerView recyclerView = ViewFinder.findOrCacheView(view, R.id.tx);
                // On a recycled row of the same type the existing adapter and layout manager are
                // kept, and only the items are replaced.
                SimpleDecorationAdapter adapter = ((SimpleDecorationAdapter) recyclerView.getAdapter());
                // The tag under R.id.tx records which type the inner adapter was built for; a row
                // recycled with a different type gets a new layout manager and adapter, because
                // SimpleDecorationAdapter takes its type at construction.
                if (adapter == null || !TextUtils.equals(type, (String) recyclerView.getTag(R.id.tx))) {
                    recyclerView.setTag(R.id.tx, type);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    adapter = new SimpleDecorationAdapter(context, type);
                    recyclerView.setAdapter(adapter);
                }
                adapter.setItems(category.getList(), true);

                View line = ViewFinder.findOrCacheView(view, R.id.fd);
                ((ImageView)line).setVisibility(View.GONE);
                // The divider is hidden first so a recycled row does not keep it, then shown only
                // on the last row; for example, with 6 items only position 5 shows it.
                if (getItemCount() == position + 1) {
                    ((ImageView)line).setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }
}
