/*
 * Binds decoration items into a RecyclerView as Glide-loaded thumbnails with a name and at most
 * one badge, using the kw and l1 layouts. The constructor's type string fixes the view type for
 * all rows. Type "1" uses view type 0 with the kw layout at its own size, and any other value uses
 * view type 1 with the l1 layout. In view type 1 the name is shown except for type 3, and only
 * type 3 gets a wide thumbnail; every other type gets a square one a third of the screen width
 * across. A thumbnail tap opens a DecorationPurchaseDialog only for types "1", "2", "3" and "6".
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
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.entity.DecorationItem;
import com.fenmevia.belribex.widget.DecorationPurchaseDialog;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;

public final class SimpleDecorationAdapter extends BaseRecyclerAdapter {
    /**
     * Numeric type string; it sets the view type, the thumbnail size and which taps open the
     * purchase dialog.
     */
    String type;
    Context context;
    private int screenHeight;
    /**
     * Read once in the constructor; the cell size below follows the width at that moment.
     */
    private int screenWidth;

    public SimpleDecorationAdapter(Context context, String type) {
        super(context);
        this.context = context;
        this.type = type;
        readScreenSize();
    }

    private void readScreenSize() {
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        // Display.getWidth and getHeight are deprecated platform calls that return the current
        // display size in pixels.
        this.screenWidth = wm.getDefaultDisplay().getWidth();
        this.screenHeight = wm.getDefaultDisplay().getHeight();
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{new ItemViewType(0, R.layout.kw), new ItemViewType(1, R.layout.l1)};
    }

    @Override
    public final int resolveViewType(int position) {
        // Ignores the position: all rows share view type 0 when the type is "1", and view type 1
        // otherwise.
        return !this.type.equals("1") ? 1 : 0;
    }

    @Override
    public final void initItemView(View itemView, int viewType) {
    }

    @Override
    public final void bindItem(int position, View itemView, int viewType, Object item) {
        bindDecoration(itemView, viewType, (DecorationItem) item);
    }

    private void bindDecoration(View itemView, int viewType, final DecorationItem item) {
        ImageView finder;
        TextView tvName;
        TextView tvTryout;
        ImageView tvSale;
        int cellWidth;
        switch (viewType) {
            case 0:
                // In view type 0 the thumbnail keeps the size set by the layout.
                finder = ViewFinder.findOrCacheView(itemView, R.id.ia);
                ((GlideRequests) Glide.with(this.context)).load(item.getDecorationThumb()).centerCrop().placeholder(R.color.e3).into(finder);
                finder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        g.ʻ(this, v);
                        // Only types "1", "2", "3" and "6" open the dialog, which gets the
                        // adapter's type and the tapped item's detail.
                        if (SimpleDecorationAdapter.this.type.equals("1") || SimpleDecorationAdapter.this.type.equals("2") || SimpleDecorationAdapter.this.type.equals("3") || SimpleDecorationAdapter.this.type.equals("6")) {
                            new DecorationPurchaseDialog(SimpleDecorationAdapter.this.context, SimpleDecorationAdapter.this.type, item.getDetail()).show();
                            g.ʿ();
                        }
                        // Integer.valueOf throws NumberFormatException if the type is not a
                        // decimal integer string.
                        switch (Integer.valueOf(SimpleDecorationAdapter.this.type).intValue()) {
                            case 1:
                                return;
                            default:
                                return;
                        }
                    }
                });
                tvName = ViewFinder.findOrCacheView(itemView, R.id.s2);
                // Appending "" shows a null name as the text "null".
                tvName.setText(item.getName() + "");
                tvTryout = ViewFinder.findOrCacheView(itemView, R.id.hw);
                tvSale = ViewFinder.findOrCacheView(itemView, R.id.s6);
                // Both badges are hidden first because a recycled row still carries the previous
                // item's badge.
                tvTryout.setVisibility(View.GONE);
                tvSale.setVisibility(View.GONE);
                // State "1" reveals the s6 badge and "2" the hw badge; a null state throws here.
                if (item.getState().equals("1")) {
                    tvSale.setVisibility(View.VISIBLE);
                    return;
                } else if (item.getState().equals("2")) {
                    tvTryout.setVisibility(View.VISIBLE);
                    return;
                } else {
                    return;
                }
            case 1:
                tvName = ViewFinder.findOrCacheView(itemView, R.id.s2);
                // The name is made visible with its text for every type, then hidden again for
                // type 3.
                tvName.setVisibility(View.VISIBLE);
                tvName.setText(item.getName() + "");
                finder = ViewFinder.findOrCacheView(itemView, R.id.ia);
                // Starts as a third of the screen width, 333 for a 1000 px screen, and becomes the
                // side of the square in the default branch.
                int cellHeight = this.screenWidth / 3;
                switch (Integer.valueOf(this.type)) {
                    case 3:
                        tvName.setVisibility(View.GONE);
                        if (this.type.equals("4")) {
                            tvName.setVisibility(View.VISIBLE);
                            tvName.setText(item.getName() + "");
                        }
                        // With a 1000 px screen, 1000 / 2.6 = 384.6 is truncated to 384 wide, and
                        // 384 / 1.5 = 256 high.
                        cellWidth = (int) (((double) this.screenWidth) / 2.6d);
                        cellHeight = (int) (((double) cellWidth) / 1.5d);
                        break;
                    default:
                        // Square cell of a third of the screen width
                        cellWidth = cellHeight;
                        break;
                }
                // Fresh RelativeLayout params replace the thumbnail's params, dropping any margins
                // or rules from the layout file.
                finder.setLayoutParams(new RelativeLayout.LayoutParams(cellWidth, cellHeight));
                ((GlideRequests) Glide.with(this.context)).load(item.getDecorationThumb()).centerCrop().placeholder(R.color.e3).into(finder);
                finder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        g.ʻ(this, v);
                        if (SimpleDecorationAdapter.this.type.equals("1") || SimpleDecorationAdapter.this.type.equals("2") || SimpleDecorationAdapter.this.type.equals("3") || SimpleDecorationAdapter.this.type.equals("6")) {
                            new DecorationPurchaseDialog(SimpleDecorationAdapter.this.context, SimpleDecorationAdapter.this.type, item.getDetail()).show();
                            g.ʿ();
                        }
                        switch (Integer.valueOf(SimpleDecorationAdapter.this.type).intValue()) {
                            case 1:
                                return;
                            default:
                                return;
                        }
                    }
                });
                tvTryout = ViewFinder.findOrCacheView(itemView, R.id.hw);
                tvSale = ViewFinder.findOrCacheView(itemView, R.id.s6);
                tvTryout.setVisibility(View.GONE);
                tvSale.setVisibility(View.GONE);
                if (item.getState().equals("1")) {
                    tvSale.setVisibility(View.VISIBLE);
                    return;
                } else if (item.getState().equals("2")) {
                    tvTryout.setVisibility(View.VISIBLE);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }
}
