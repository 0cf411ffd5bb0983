/*
 * Shows decoration items in a RecyclerView, each as a thumbnail loaded with Glide, a name and at
 * most one badge. The type string given to the constructor picks one row layout for every row.
 * Type "1" binds the kw layout as view type 0 at the layout's own size. Any other value binds the
 * l1 layout as view type 1, with a thumbnail size worked out from the screen width read once at
 * construction. Tapping a thumbnail opens a DecorationPurchaseDialog with the item's detail, but
 * only when the type is "1", "2", "3" or "6".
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

public final class DecorationAdapter extends BaseRecyclerAdapter {
    /**
     * Decoration type as a numeric string; it decides the view type, the cell size and whether a
     * tap opens the purchase dialog.
     */
    String type;
    Context context;
    /**
     * Both sizes are read once in the constructor, so a later rotation or resize does not change
     * the computed cell sizes.
     */
    private int screenHeight;
    private int screenWidth;

    public DecorationAdapter(Context context, String type) {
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
        // The position is ignored, so every row in one adapter has the same view type: 0 for type
        // "1", 1 for anything else.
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
        int cellWidth = 0;
        // The default height is a third of the screen width, and the default branch below reuses
        // it as the width for a square cell; a 1000 px screen gives 333 by 333.
        int cellHeight = this.screenWidth / 3;
        ImageView thumb;
        TextView tvName;
        TextView tvSub;
        ImageView tvSale;
        switch (viewType) {
            case 0:
                // View type 0 keeps the thumbnail size from the layout; only view type 1 resizes
                // it.
                thumb = ViewFinder.findOrCacheView(itemView, R.id.ia);
                ((GlideRequests) Glide.with(this.context)).load(item.getDecorationThumb()).centerCrop().placeholder(R.color.e3).into(thumb);
                thumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        g.ʻ(this, v);
                        // The type is read when the tap happens; types "4", "5" and any others get
                        // no dialog, though the tap is still handled.
                        if (DecorationAdapter.this.type.equals("1") || DecorationAdapter.this.type.equals("2") || DecorationAdapter.this.type.equals("3") || DecorationAdapter.this.type.equals("6")) {
                            new DecorationPurchaseDialog(DecorationAdapter.this.context, DecorationAdapter.this.type, item.getDetail()).show();
                            g.ʿ();
                        }
                    }
                });
                tvName = ViewFinder.findOrCacheView(itemView, R.id.s2);
                // Appending "" turns a null name into the text "null" instead of throwing.
                tvName.setText(item.getName() + "");
                tvSub = ViewFinder.findOrCacheView(itemView, R.id.hw);
                tvSale = ViewFinder.findOrCacheView(itemView, R.id.s6);
                // Both badges are hidden first because a recycled row still carries the previous
                // item's badge.
                tvSub.setVisibility(View.GONE);
                tvSale.setVisibility(View.GONE);
                // getState must not return null; "1" shows the s6 badge, "2" the hw badge, and
                // anything else leaves both hidden.
                if (item.getState().equals("1")) {
                    tvSale.setVisibility(View.VISIBLE);
                    return;
                } else if (item.getState().equals("2")) {
                    tvSub.setVisibility(View.VISIBLE);
                    return;
                } else {
                    return;
                }
            case 1:
                tvName = ViewFinder.findOrCacheView(itemView, R.id.s2);
                // The name is shown by default so that types 4, 5, 6 and others display it; types
                // 2 and 3 hide it below.
                tvName.setVisibility(View.VISIBLE);
                thumb = ViewFinder.findOrCacheView(itemView, R.id.ia);
                // The type must be a decimal integer string, or Integer.valueOf throws
                // NumberFormatException during binding.
                switch (Integer.valueOf(this.type)) {
                    case 2:
                    case 3:
                    case 4:
                        tvName.setVisibility(View.GONE);
                        if (this.type.equals("4")) {
                            tvName.setVisibility(View.VISIBLE);
                            tvName.setText(item.getName() + "");
                        }
                        // With a 1000 px screen, 1000 / 2.6 = 384.6 is truncated to 384 wide, and
                        // 384 / 1.5 = 256 high, a landscape cell.
                        cellWidth = (int) (((double) this.screenWidth) / 2.6d);
                        cellHeight = (int) (((double) cellWidth) / 1.5d);
                        break;
                    case 5:
                        tvName.setText(item.getName() + "");
                        // With a 1000 px screen, 1000 / 3.4 = 294.1 gives 294 wide, and 294 / 0.75
                        // = 392 high, a portrait cell.
                        cellWidth = (int) (((double) this.screenWidth) / 3.4d);
                        cellHeight = (int) (((double) cellWidth) / 0.75d);
                        break;
                    case 6:
                        tvName.setText(item.getName() + "");
                        // Square cell: a 1000 px screen gives 1000 / 2.7 = 370.4, truncated to 370
                        // on both sides.
                        cellHeight = (int) (((double) this.screenWidth) / 2.7d);
                        cellWidth = cellHeight;
                        break;
                    default:
                        // Square cell of a third of the screen width
                        cellWidth = cellHeight;
                        break;
                }
                // A new LayoutParams replaces the thumbnail's params entirely, so margins or
                // alignment rules from the layout file are not kept.
                thumb.setLayoutParams(new RelativeLayout.LayoutParams(cellWidth, cellHeight));
                ((GlideRequests) Glide.with(this.context)).load(item.getDecorationThumb()).centerCrop().placeholder(R.color.e3).into(thumb);
                thumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        g.ʻ(this, v);
                        if (DecorationAdapter.this.type.equals("1") || DecorationAdapter.this.type.equals("2") || DecorationAdapter.this.type.equals("3") || DecorationAdapter.this.type.equals("6")) {
                            new DecorationPurchaseDialog(DecorationAdapter.this.context, DecorationAdapter.this.type, item.getDetail()).show();
                            g.ʿ();
                        }
                    }
                });
                tvSub = ViewFinder.findOrCacheView(itemView, R.id.hw);
                tvSale = ViewFinder.findOrCacheView(itemView, R.id.s6);
                tvSub.setVisibility(View.GONE);
                tvSale.setVisibility(View.GONE);
                if (item.getState().equals("1")) {
                    tvSale.setVisibility(View.VISIBLE);
                    return;
                } else if (item.getState().equals("2")) {
                    tvSub.setVisibility(View.VISIBLE);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }
}
