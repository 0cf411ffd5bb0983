/*
 * Shows a selectable set of photo cells: a null item renders as a fixed text-and-icon cell, a
 * PhotoArchive loads its image from its photo path, and any other item is treated as a path
 * string. The chosen position lives in selectedIndex, which bindItem turns into the frame view's
 * selected state. selectPosition, toggleSelection and selectByZipPath change that index and rebind
 * the old and new rows, so at most one frame shows the stroke.
 */
package com.fenmevia.belribex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.entity.PhotoArchive;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.commons.util.DrawableBuilder;
import com.belribex.commons.util.DrawableBuilder.StateListBuilder;

import java.io.File;
import java.util.List;

public final class PhotoGroupAdapter extends BaseRecyclerAdapter<Object> {

    private Context context;
    /**
     * 单选中的Item位置
     */
    private int selectedIndex = 1;

    public PhotoGroupAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{new ItemViewType(0, R.layout.c1), new ItemViewType(1, R.layout.ag),
                new ItemViewType(2, R.layout.ag)
        };
    }

    @Override
    public final int resolveViewType(final int position) {
        // Types are picked by simple class name: null gives 0, PhotoArchive gives 2 and any other
        // object gives 1, which bindItem casts to String.
        return items.get(position) == null ? 0 : (
                items.get(position).getClass().getSimpleName().equals(PhotoArchive.class.getSimpleName()) ? 2 : 1);
    }

    @Override
    public final void initItemView(final View itemView, final int viewType) {

    }

    @Override
    public final void bindItem(final int position, final View itemView, final int viewType,
                                  final Object item) {
        switch (viewType) {
            case 0:
                TextView textView = (TextView) ViewFinder.findOrCacheView(itemView, R.id.a60);
                // Type 0 ignores the item and always shows the same string and icon.
                textView.setText(context.getResources().getString(R.string.cc));
                ImageView imageView = (ImageView) ViewFinder.findOrCacheView(itemView, R.id.jh);
                imageView.setImageResource(R.drawable.rn);
                break;
            default:
                ImageView frameView = (ImageView) ViewFinder.findOrCacheView(itemView, R.id.jf);
                // The state-list background is built only when the view has none; it survives
                // recycling, so later binds only switch the selected state.
                if (frameView.getBackground() == null) {
                    StateListBuilder stateListBuilder = new StateListBuilder();
                    DrawableBuilder selectedBuilder = new DrawableBuilder();
                    selectedBuilder.solidColor = Color.parseColor("#00000000");
                    selectedBuilder.gradientColors = null;
                    int rounder = (int)(context.getResources().getDisplayMetrics().density * 4.8f + 0.5f);
                    selectedBuilder.cornerRadius = rounder;
                    int selectedColor = context.getResources().getColor(R.color.c7);
                    int strokeWidth = (int)(context.getResources().getDisplayMetrics().density * 2.0f + 0.5f);
                    selectedBuilder.strokeWidth = strokeWidth;
                    selectedBuilder.strokeColor = selectedColor;
                    GradientDrawable drawable = selectedBuilder.build();
                    // state_selected shows the stroked drawable and every other state the plain
                    // transparent one; both use the 4.8 dp radius, 14 px at density 3 (14.4+0.5 =
                    // 14.9, truncated).
                    stateListBuilder.states.add(new int[]{android.R.attr.state_selected});
                    stateListBuilder.drawables.add(drawable);

                    DrawableBuilder normalBuilder = new DrawableBuilder();
                    normalBuilder.solidColor = Color.parseColor("#00000000");
                    normalBuilder.gradientColors = null;
                    rounder = (int)(context.getResources().getDisplayMetrics().density * 4.8f + 0.5f);
                    normalBuilder.cornerRadius = rounder;
                    stateListBuilder.defaultDrawable = normalBuilder.build();

                    StateListDrawable states = stateListBuilder.build();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        frameView.setBackground(states);
                    } else {
                        frameView.setBackgroundDrawable(states);
                    }
                }
                // Checked against selectedIndex at bind time, which is why each selection change
                // must rebind the rows it affects.
                frameView.setSelected(selectedIndex == position);
                ImageView thumbView = (ImageView) ViewFinder.findOrCacheView(itemView, R.id.xy);
                switch (viewType) {
                    case 2:
                        PhotoArchive photoArchive = (PhotoArchive) item;
                        ((GlideRequests) Glide.with(context)).load(new File(photoArchive.getPhotoPath()))
                                .centerCrop().placeholder(R.color.e3).into(thumbView);
                        break;
                    case 1:
                        String path = (String) item;
                        ((GlideRequests) Glide.with(context)).load(("file://") + path).centerCrop()
                                .placeholder(R.color.e3).into(thumbView);
                        break;
                }
                break;
        }

    }

    /**
     * 选择
     */
    public final boolean selectPosition(int selectedPosition) {
        // Moves the selection and rebinds the old row (unless it was -1) and the new one; if the
        // position is already selected it returns false without notifying. It never clears a
        // selection.
        boolean isUpdate = true;
        int oldPosition = selectedIndex;
        selectedIndex = selectedPosition;
        if (oldPosition != selectedPosition) {//选择新item
            if (oldPosition != -1) {
                notifyItemRangeChanged(oldPosition, 1);
            }

            notifyItemRangeChanged(selectedPosition, 1);
        } else {
            isUpdate = false;
        }
        return isUpdate;
    }

    /**
     * 切换
     */
    public final boolean toggleSelection(int selectedPosition) {
        // Works like selectPosition, except that toggling the current position clears it to -1 and
        // rebinds that row; false therefore means deselected, so index 3 toggled at 3 becomes -1.
        boolean isUpdate = true;
        int oldPosition = selectedIndex;
        if (oldPosition != selectedPosition) {//选择新item
            selectedIndex = selectedPosition;
            if (oldPosition != -1) {
                notifyItemRangeChanged(oldPosition, 1);
            }
            notifyItemRangeChanged(selectedPosition, 1);
        } else {//取消选择
            selectedIndex = -1;
            notifyItemRangeChanged(selectedPosition, 1);
            isUpdate = false;
        }
        return isUpdate;
    }

    public final void selectByZipPath(String currentPath) {
        String zipPath = currentPath;
        // Drops the last three characters and appends ".zip", so "/d/packabc" becomes
        // "/d/pack.zip"; a null path or one shorter than three characters throws here.
        zipPath = zipPath.substring(0, zipPath.length() - 3) + ".zip";

        List<Object> parts = items;
        if (parts != null && parts.size() > 0) {
            // Only the first PhotoArchive whose zipPath matches is selected; with no match, the
            // selection stays as it was.
            for (int i = 0; i < parts.size(); i++) {
                Object object = parts.get(i);
                if (object instanceof PhotoArchive) {
                    PhotoArchive photoArchive = (PhotoArchive) object;
                    String photoZipPath = photoArchive.getZipPath();
                    if (!TextUtils.isEmpty(photoZipPath)) {
                        if (zipPath.equals(photoZipPath)) {
                            // Toggling the current index clears it and rebinds that row, then the
                            // match becomes selected and is rebound; going from 1 to a match at 4
                            // redraws rows 1 and 4.
                            toggleSelection(selectedIndex);
                            selectedIndex = i;
                            notifyItemRangeChanged(i, 1);
                            return;
                        }
                    }
                }
            }
        }
    }
}
