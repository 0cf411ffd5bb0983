/*
 * Binds decoration items into a single row layout, where thumbType decides both the thumbnail and
 * the click behaviour. Type "1" shows the small image at its layout size. Any other type shows the
 * large image, sized from half the screen width and an aspect ratio that depends on the type.
 * Tapping opens DecorationPurchaseDialog only for types 1, 2, 3 and 6. Each row also shows an
 * optional name and one of two state badges.
 */
package com.fenmevia.belribex.decoration.adapter;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.b.g;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.entity.DecorationItem;
import com.fenmevia.belribex.widget.DecorationPurchaseDialog;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;

public final class DecorationItemAdapter extends BaseRecyclerAdapter {

    Context context;
    /**
     * The constructor always replaces this default; anything other than "1" must parse as an
     * integer, because bindItem passes it to Integer.valueOf.
     */
    String thumbType = "1";
    private int screenWidth;

    public DecorationItemAdapter(Context context, String thumbType) {
        super(context);
        this.context = context;
        this.thumbType = thumbType;
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        // Screen width in pixels, read once and used to size large thumbnails.
        screenWidth = windowManager.getDefaultDisplay().getWidth();
    }

    @Override
    public ItemViewType[] getViewTypes() {
        return new ItemViewType[]{
                new ItemViewType(0, R.layout.c3),
        };
    }

    @Override
    public int resolveViewType(int position) {
        return 0;
    }

    @Override
    public void initItemView(View view, int viewType) {

    }

    @Override
    public void bindItem(int position, View view, int viewType, Object item) {
        // Every item in this adapter must be a DecorationItem.
        bindItem(view, ((DecorationItem) item));
    }

    private void bindItem(View view, final DecorationItem decorationItem) {
        RelativeLayout container = ViewFinder.findOrCacheView(view, R.id.s0);
        ImageView smallImage = ViewFinder.findOrCacheView(view, R.id.ia);
        ImageView largeImage = ViewFinder.findOrCacheView(view, R.id.ie);
        TextView textView = ViewFinder.findOrCacheView(view, R.id.s2);
        ImageView stateView = ViewFinder.findOrCacheView(view, R.id.s6);
        TextView tipsView = ViewFinder.findOrCacheView(view, R.id.hw);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                g.ʻ(this, v);
                // For types such as "4" and "5" the tap does nothing.
                if (thumbType.equals("1") ||
                        thumbType.equals("2") ||
                        thumbType.equals("3") ||
                        thumbType.equals("6")) {
                    DecorationPurchaseDialog dialog = new DecorationPurchaseDialog(context, thumbType,
                            decorationItem.getDetail());
                    dialog.show();
                    g.ʿ();
                }
            }
        });

        // Both images are hidden before one is chosen, so a recycled row never shows both.
        smallImage.setVisibility(View.GONE);
        largeImage.setVisibility(View.GONE);

        if (thumbType.equals("1")) {
            ((GlideRequests) Glide.with(context))
                    .load(decorationItem.getDecorationThumb())
                    .centerCrop().placeholder(R.color.e3)
                    .into(smallImage);
            smallImage.setVisibility(View.VISIBLE);
        } else {
            largeImage.setVisibility(View.VISIBLE);
            // Half the screen minus 40dp. For example, 1080px at density 3 gives 540 - 120 =
            // 420px.
            int width = screenWidth / 2 - (int) (context.getResources().getDisplayMetrics().density * 40 + 0.5f);
            int height = 0;
            // Types 2, 3 and 4 give width / 1.5 (420 to 280), type 5 gives width / 0.75 (420 to
            // 560), and type 6 and all other values are square.
            switch (Integer.valueOf(thumbType)) {
                case 2:
                case 3:
                case 4:
                    height = (int) (width / 1.5);
                    break;
                case 5:
                    height = (int) (width / 0.75);
                    break;
                case 6:
                    height = width;
                    break;
                default:
                    height = width;
                    break;
            }

            // New RelativeLayout params replace the layout's own and centre the image
            // horizontally, which takes effect because its parent is a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            largeImage.setLayoutParams(layoutParams);

            ((GlideRequests) Glide.with(context))
                    .load(decorationItem.getDecorationThumb())
                    .centerCrop().placeholder(R.color.e3)
                    .into(largeImage);
        }


        //名称
        textView.setVisibility(View.GONE);
        // The name is shown only when it is non-null and non-empty; otherwise it stays hidden from
        // the line above.
        if (decorationItem.getName() != null && !"".equals(decorationItem.getName())) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(decorationItem.getName());
        }

        //标签
        tipsView.setVisibility(View.GONE);
        stateView.setVisibility(View.GONE);

        // State "1" shows the state icon, state "2" shows the tips text, and any other value
        // leaves both hidden.
        if (decorationItem.getState().equals("1")) {
            stateView.setVisibility(View.VISIBLE);
        } else if (decorationItem.getState().equals("2")) {
            tipsView.setVisibility(View.VISIBLE);
        }
    }
}
