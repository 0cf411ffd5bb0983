/*
 * Builds a decoration list made of banner rows and category rows, choosing the row type from each
 * item's class. A banner fills the screen width at a 2.3:1 ratio. Tapping it either opens a
 * purchase dialog or starts another DecorationListActivity, depending on its jump type. A category
 * row shows a title, a "view all" link and a horizontal DecorationAdapter. The source and category
 * given to the constructor are passed along to each dialog, activity and inner adapter.
 */
package com.fenmevia.belribex.decoration.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.b.g;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.decoration.DecorationListActivity;
import com.fenmevia.belribex.entity.BannerItem;
import com.fenmevia.belribex.entity.CategoryEntity;
import com.fenmevia.belribex.util.ImageUtils2;
import com.fenmevia.belribex.widget.DecorationPurchaseDialog;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;

public final class DecorationListAdapter extends BaseRecyclerAdapter<Object> {

    Context context;
    String category;

    /**
     * The constructor replaces this default. The value is compared with styleTriple to decide
     * header capture and is passed on as the dialog and inner-adapter type.
     */
    String source = ImageUtils2.styleSingle;
    private int screenWidth;
    private int screenHeight;
    /**
     * Set only when source is styleTriple; otherwise it stays null.
     */
    public View headerView;

    public DecorationListAdapter(Context context, String source, String category) {
        super(context);
        this.context = context;
        this.source = source;
        this.category = category;
        initScreenSize();
    }

    /**
     * 初始化屏幕的宽高
     */
    private void initScreenSize() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
    }

    @Override
    public ItemViewType[] getViewTypes() {
        return new ItemViewType[]{
                new ItemViewType(0, R.layout.l0),
                new ItemViewType(1, R.layout.kz),
        };
    }

    /**
     * Reads the base class's items list; anything that is not a BannerItem is treated as a
     * category row and cast to CategoryEntity in bindItem.
     */
    @Override
    public int resolveViewType(int position) {
        Object item = items.get(position);
        if (item instanceof BannerItem) {
            return 0;
        }
        return 1;
    }

    @Override
    public void initItemView(View view, int viewType) {

    }

    @Override
    public void bindItem(int position, View view, int viewType, final Object item) {
        switch (viewType) {
            case 0:
                if (source.equals(ImageUtils2.styleTriple)) {
                    headerView = view;
                }
                final BannerItem bannerItem = (BannerItem) item;
                ImageView bannerView = ViewFinder.findOrCacheView(view, R.id.ig);
                // Height is the width divided by 2.3; for example, 1080px gives 469px after
                // truncation.
                RelativeLayout.LayoutParams bannerParams =
                        new RelativeLayout.LayoutParams(screenWidth, (int) (screenWidth / 2.3));
                bannerView.setLayoutParams(bannerParams);
                ((GlideRequests) Glide.with(context))
                        .load(bannerItem.getBanner_img())
                        .centerCrop().placeholder(R.color.e3)
                        .into(bannerView);
                bannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        g.ʻ(this, v);
                        // Jump type "1" opens the purchase dialog, "2" opens a nested list whose
                        // subject is the jump content, and any other value does nothing.
                        if (bannerItem.getJumpType().equals("1")) {
                            DecorationPurchaseDialog dialog = new DecorationPurchaseDialog(context, source,
                                    bannerItem.getDetail());
                            dialog.show();
                            g.ʿ();
                        } else if (bannerItem.getJumpType().equals("2"))  {
                            // String concatenation turns the jump content into a String, so a null
                            // value becomes "null".
                            DecorationListActivity.start(context, bannerItem.getTitle(), source, category, "" + bannerItem.getJumpContent());
                        }
                    }
                });
                break;
            case 1:
                final CategoryEntity categoryEntity = (CategoryEntity) item;
                TextView textView = ViewFinder.findOrCacheView(view, R.id.a6c);
                textView.setText("" + categoryEntity.getTitle());
                TextView viewAll = ViewFinder.findOrCacheView(view, R.id.a60);
                viewAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        g.ʻ(this, v);
                        // "View all" opens the list for this category's subject id, using the
                        // category title as the screen title.
                        DecorationListActivity.start(context, categoryEntity.getTitle(), source, category, categoryEntity.getSubjectId());
                    }
                });

                // A new layout manager and DecorationAdapter are created on every bind, so a
                // rebound row starts the inner list from the beginning.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                //根据view_id初始化
                RecyclerView recyclerView = ViewFinder.findOrCacheView(view, R.id.tx);
                recyclerView.setLayoutManager(linearLayoutManager);


                DecorationAdapter adapter = new DecorationAdapter(context, source);
                recyclerView.setAdapter(adapter);
                adapter.setItems(categoryEntity.getList(), true);
                break;
            default:
                break;
        }
    }
}
