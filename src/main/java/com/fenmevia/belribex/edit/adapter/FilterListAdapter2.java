/*
 * Flattens filter groups into one RecyclerView list of header rows and child rows, then binds,
 * collapses, expands and reorders those rows. setData stores the groups, and rebuildItems lists
 * each non-empty group as its header followed by its children unless the header is selected;
 * entity types 0 and 1 render as headers and all other types as children. The first group holds
 * the added filters. updateSelection, expandGroup and collapseGroup edit that group and assume its
 * header sits at position 0, and DragCallback reorders its children. attachToRecyclerView must run
 * first, because the click, drag and update paths use the stored RecyclerView and ItemTouchHelper.
 */
package com.fenmevia.belribex.edit.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.edit.cache.FilterBitmapTransform;
import com.fenmevia.belribex.edit.entity.FilterEntity;
import com.fenmevia.belribex.util.RoundTransform;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.commons.util.DrawableBuilder;
import com.belribex.filter.GlImageProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 滤镜列表适配器
 */
public final class FilterListAdapter2 extends BaseRecyclerAdapter<FilterEntity> {
    Context context;
    RecyclerView recyclerView;
    /**
     * Image bytes that Glide loads for every thumbnail when placeholderBitmap is set; each item's
     * filter is then applied to them.
     */
    private byte[] placeholderBytes;
    private Bitmap placeholderBitmap;
    /**
     * Created lazily from placeholderBitmap on the first bind that needs it, then shared by all
     * thumbnail transforms.
     */
    private GlImageProcessor bitmapTransform;
    /**
     * Assigned in attachToRecyclerView; the drag-handle touch listener starts drags through it.
     */
    android.support.v7.widget.helper.ItemTouchHelper itemTouchHelper;
    /**
     * Group entities from setData; the entry at index 0 is the group whose child list gets filters
     * added, removed and reordered.
     */
    public List<FilterEntity> groups;

    public FilterListAdapter2(Context context) {
        super(context);
        this.context = context;
        this.groups = new ArrayList<>();
        clear(true);
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        // View type 0 uses the header layout and view type 1 uses the child layout.
        return new ItemViewType[]{new ItemViewType(0, R.layout.gi), new ItemViewType(1, R.layout.gh)};
    }

    @Override
    public final int resolveViewType(int position) {
        // Entity types 0 and 1 map to header view type 0; every other type, such as the child type
        // 2, maps to view type 1.
        return this.items.get(position).getType() == 0 || this.items.get(position).getType() == 1 ? 0 : 1;
    }

    @Override
    public final void initItemView(View itemView, int itemType) {
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final void bindItem(final int position, View itemView, int itemType, FilterEntity item) {
        if (itemType == 0) {// 分组
            View divider = ViewFinder.findOrCacheView(itemView, R.id.a7z);
            View labelContainer = ViewFinder.findOrCacheView(itemView, R.id.a86);
            TextView tvName = (TextView) ViewFinder.findOrCacheView(itemView, R.id.a3m);
            TextView tvDispatch = (TextView) ViewFinder.findOrCacheView(itemView, R.id.a54);

            DrawableBuilder builder = new DrawableBuilder();
            builder.shape = 0;
            // Converts 3.5dp to pixels, rounded to the nearest pixel: at density 2, 7.0 + 0.5 =
            // 7.5 truncates to 7.
            builder.cornerRadius = (int) (context.getResources().getDisplayMetrics().density * 3.5F + 0.5F);
            builder.solidColor = item.getLabelColor();
            builder.strokeColor = 0;
            GradientDrawable gd = builder.build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                labelContainer.setBackground(gd);
            } else {
                labelContainer.setBackgroundDrawable(gd);
            }
            tvName.setText(item.getName());
            // The collapse/expand toggle is hidden on a type-1 header, so that section cannot be
            // collapsed from its header.
            tvDispatch.setVisibility(item.getType() != 1 ? View.VISIBLE : View.GONE);
            // A selected header is collapsed, with its children removed from items, so the label
            // reflects that state.
            tvDispatch.setText(item.isSelected() ? R.string.ki : R.string.kg);
            // 上一个item是子项时(非父项)显示Divider
            if (position > 0 && resolveViewType(position - 1) == 1) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }

            // position is captured at bind time; selectItem and deselectItem call
            // notifyDataSetChanged, so every row rebinds with a fresh position.
            tvDispatch.setOnClickListener(v -> {
                if (item.isSelected()) {
                    deselectItem(position);
                } else {
                    selectItem(position);
                }
            });


        } else if (itemType == 1) {// 子项
            ImageView thumb = (ImageView) ViewFinder.findOrCacheView(itemView, R.id.mh);
            TextView name = (TextView) ViewFinder.findOrCacheView(itemView, R.id.a3d);
            ImageView add = (ImageView) ViewFinder.findOrCacheView(itemView, R.id.me);
            ImageView drag = (ImageView) ViewFinder.findOrCacheView(itemView, R.id.nr);

            name.setText(item.getName());

            // Walks up to the nearest non-child entity, which is the header of this child's
            // section, to decide which controls the row shows.
            FilterEntity lastItemType = findItemBefore(position);
            // Children under a type-0 header get the add button, and children under a type-1
            // header get the drag handle; the hidden one stays INVISIBLE so the layout keeps its
            // space.
            add.setVisibility(lastItemType != null && lastItemType.getType() == 0 ? View.VISIBLE : View.INVISIBLE);
            drag.setVisibility(lastItemType != null && lastItemType.getType() == 1 ? View.VISIBLE : View.INVISIBLE);

            // 给拖动图标添加触摸按下监听器
            if (drag.getVisibility() == View.VISIBLE) {
                // Drags start here on ACTION_DOWN because DragCallback turns off long-press
                // dragging; returning false leaves the event to the view's other handling.
                drag.setOnTouchListener((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(itemView);
                        itemTouchHelper.startDrag(holder);
                    }
                    return false;
                });
            }
            //添加/删除按钮
            if (add.getVisibility() == View.VISIBLE) {
                // The icon shows whether this child is already in the first group's list, which
                // updateSelection also uses to add or remove it.
                FilterEntity group = this.groups.isEmpty() ? null : this.groups.get(0);
                boolean isAdded = group != null && group.getFilterManagerItemList().contains(item);
                add.setImageResource(isAdded ? R.drawable.il : R.drawable.ik);
              add.setOnClickListener(v -> updateSelection(item, position));
            }
            DrawableBuilder builder = new DrawableBuilder();
            builder.shape = 0;
            // The 4dp rounded light-grey drawable is used as the placeholder, and as the final
            // image when there is nothing to load.
            builder.cornerRadius = (int) (context.getResources().getDisplayMetrics().density * 4.0F + 0.5F);
            builder.solidColor = 0xFFF2F4F7;
            builder.strokeColor = 0;
            GradientDrawable placeholderDrawable = builder.build();
            // With a source bitmap, the thumbnail is the shared image with this item's filter
            // applied, then rounded by 4.
            if (this.placeholderBitmap != null) {
                if (this.bitmapTransform == null) {
                    this.bitmapTransform = new GlImageProcessor(context, this.placeholderBitmap);
                }
                ((GlideRequests) Glide.with(context)).load(this.placeholderBytes).placeholder(placeholderDrawable)
                        .transforms(new FilterBitmapTransform(item.getFilterPath(), this.bitmapTransform),
                                new RoundTransform(context, 4.0F)).into(thumb);
            } else {
                thumb.setImageDrawable(placeholderDrawable);
            }

            if (this.placeholderBitmap != null) {
                if (this.bitmapTransform == null) {
                    this.bitmapTransform = new GlImageProcessor(context, this.placeholderBitmap);
                }
                ((GlideRequests) Glide.with(context)).load(this.placeholderBytes).placeholder(placeholderDrawable)
                        .transforms(new FilterBitmapTransform(item.getFilterPath(), this.bitmapTransform),
                                new RoundTransform(context, 4.0F)).into(thumb);
            } else {
                // Without a source bitmap, the item's own thumbnail path is loaded instead.
                String path = item.getThumb();
                if (!TextUtils.isEmpty(path)) {
                    if (!path.startsWith("http") && !path.startsWith("file")
                            && path.charAt(0) != '/') {
                        path = "file:///android_asset/" + path;
                    }
                    ((GlideRequests) Glide.with(context)).load(path).placeholder(placeholderDrawable)
                            .apply(RequestOptions.bitmapTransform(new RoundTransform(context, 4.0F))).into(thumb);
                } else {
                    thumb.setImageDrawable(placeholderDrawable);
                }
            }
        }
    }

    /**
     * Toggles an item's membership in the first group's list. selected is set to whether the item
     * was already there, and then the item is removed if present or appended if not. Nothing
     * happens while groups is empty.
     */
    final void updateSelection(FilterEntity item, int p) {
        FilterEntity group = this.groups.isEmpty() ? null : this.groups.get(0);
        if (group != null) {
            boolean isAdded = group != null && group.getFilterManagerItemList().contains(item);
            item.setSelected(isAdded);
            if (isAdded) {
               notifyItemRangeChanged(p,1);
                collapseGroup(item);
            } else {
                expandGroup(item);
            }
        }
    }


    /**
     * Appends item to the first group's list and inserts it at index size + 1, just after that
     * group's current last child row, assuming the header is at 0. If the list was empty and row 0
     * is not a type-1 header, the header is inserted at 0 first. With size 0 that inserts the
     * header at 0 and the item at 1, so the range notified is (0, 2). With size 3, the item goes
     * to 4 and (4, 1) is notified.
     */
    private void expandGroup(FilterEntity item) {
        FilterEntity group = this.groups.isEmpty() ? null : this.groups.get(0);
        if (group != null) {
            List<FilterEntity> items = this.groups.isEmpty() ? null : this.groups.get(0).getFilterManagerItemList();
            // -1 marks a missing list, and the guard below skips the whole insert in that case.
            int size = items != null ? items.size() : -1;

            if (size >= 0 && (this.groups.isEmpty() ? null : this.groups.get(0)) != null) {
                boolean insertGroup = (this.groups.isEmpty() ? null : this.groups.get(0))
                        .getFilterManagerItemList().isEmpty()
                        && this.items.get(0).getType() != 1;
                if (insertGroup) {
                    this.items.add(0, this.groups.isEmpty() ? null : this.groups.get(0));
                }

                (this.groups.isEmpty() ? null : this.groups.get(0)).getFilterManagerItemList().add(item);
                this.items.add(size + 1, item);

                int max = size + (insertGroup ? 0 : 1);
                int count = insertGroup ? 2 : 1;
               notifyItemRangeInserted(max,count);

                // Rows after the inserted range are notified as changed, so their bound positions
                // and add/drag states refresh.
                if (this.items.size() - (max + count) > 0) {
                    int itemCount = this.items.size() - (max + count);
                   notifyItemRangeChanged(max + count,itemCount);
                }
                // Spacing depends on each row's neighbour, so decorations are recomputed after the
                // insert.
                recyclerView.invalidateItemDecorations();
            }
        }
    }

    /**
     * Removes item from the first group's list and from items at list index + 1. If the list
     * becomes empty and row 0 is a type-1 header, that header is removed too. With one child at
     * row 1, both rows go and (0, 2) is notified as removed; otherwise only the child's row is
     * removed. The remaining rows are then notified as changed.
     */
    private void collapseGroup(FilterEntity item) {
        int childIdx = indexOfChild(item);
        if (childIdx >= 0 && (this.groups.isEmpty() ? null : this.groups.get(0)) != null) {
            (this.groups.isEmpty() ? null : this.groups.get(0)).getFilterManagerItemList().remove(item);
            this.items.remove(childIdx);
            int position, itemCount;
            if ((this.groups.isEmpty() ? null : this.groups.get(0)).getFilterManagerItemList().isEmpty()
                    && this.items.get(0).getType() == 1) {
                this.items.remove(0);
                position = 0;
                itemCount = 2;
            } else {
                position = childIdx;
                itemCount = 1;
            }
          notifyItemRangeRemoved(position,itemCount);
            if (this.items.size() - position > 0) {
                int itemCount2 = this.items.size() - position;
              notifyItemRangeChanged(position,itemCount2);
            }
            recyclerView.invalidateItemDecorations();
        }
    }

    /**
     * Returns 1 when the first group and its list exist, otherwise -1. Callers use it both as the
     * offset from adapter position to list index and as the position of the first draggable child.
     */
    final int hasChildList() {
        return (this.groups.isEmpty() ? null : this.groups.get(0)) != null
                && (this.groups.isEmpty() ? null : this.groups.get(0)).getFilterManagerItemList() != null ? 1 : -1;
    }

    /**
     * Also the adapter position of that group's last child, because its children occupy rows 1 to
     * size.
     */
    final int getFirstGroupSize() {
        if ((this.groups.isEmpty() ? null : this.groups.get(0)) != null) {
            List<FilterEntity> itemList = (this.groups.isEmpty() ? null : this.groups.get(0)).getFilterManagerItemList();
            if (itemList != null) {
                return itemList.size();
            }
        }
        return -1;
    }

    /**
     * Adds 1 to skip the header at row 0. An absent item gives 0, not -1, so callers must confirm
     * membership first, as updateSelection does before collapseGroup.
     */
    private int indexOfChild(FilterEntity item) {
        if ((this.groups.isEmpty() ? null : this.groups.get(0)) != null) {
            List<FilterEntity> itemList = (this.groups.isEmpty() ? null : this.groups.get(0)).getFilterManagerItemList();
            if (itemList != null) {
                return itemList.indexOf(item) + 1;
            }
        }
        return -1;
    }

    /**
     * Scans from position itself backwards, so a header position returns its own entity. Returns
     * null if every row up to 0 is a child.
     */
    final FilterEntity findItemBefore(int position) {
        for (int p = position; p >= 0; --p) {
            FilterEntity item = this.items.get(p);
            if (item.getType() != 2) {
                return item;
            }
        }
        return null;
    }


    /**
     * Collapses a header by deleting the run of child rows right after it. For example, a header
     * at 4 with children at 5, 6 and 7 gets subList(5, 8) cleared. The group's own child list is
     * left intact so deselectItem can restore the rows.
     */
    final void selectItem(int p) {
        FilterEntity item = this.items.get(p);
        if (item.getType() == 0 || item.getType() == 1) {
            if (!item.isSelected()) {
                int toIdx = p;
                for (int i = p + 1; i < this.items.size(); i++) {
                    if (this.items.get(i).getType() != 2) break;
                    toIdx = i;
                }

                if (toIdx >= p + 1) {
                    this.items.subList(p + 1, toIdx + 1).clear();
                }
                item.setSelected(true);
              notifyDataSetChanged();
            }
        }
    }

    /**
     * Reinserts the header's full child list after it, but only when the next row is not already a
     * child, so children are never listed twice.
     */
    final void deselectItem(int p) {
        FilterEntity item = this.items.get(p);
        if (item.getType() == 0 || item.getType() == 1) {
            if (item.isSelected()) {// 下一个item不是子项时, 才插入子项集合
                if (p + 1 >= this.items.size() || this.items.get(p + 1).getType() != 2) {
                    this.items.addAll(p + 1, item.getFilterManagerItemList());
                    item.setSelected(false);
                  notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * A null list leaves no groups and no rows.
     */
    public final void setData(List<FilterEntity> itemsData) {
        this.groups.clear();
        if (itemsData != null) {
            this.groups.addAll(itemsData);
        }
        rebuildItems();
      notifyDataSetChanged();
    }

    /**
     * Groups with empty child lists are skipped entirely, header included. Children are listed
     * except under a type-2 group or a selected, collapsed header.
     */
    private void rebuildItems() {
        clear(false);
        for (FilterEntity group : this.groups) {
            if (!group.getFilterManagerItemList().isEmpty()) {
                this.items.add(group);
                if (group.getType() != 2 && !group.getFilterManagerItemList().isEmpty()
                        && !group.isSelected()) {
                    for (FilterEntity item : group.getFilterManagerItemList()) {
                        this.items.add(item);
                    }
                }
            }
        }
    }


    /**
     * Wires this adapter into the view: a vertical list, the spacing decoration, and drag
     * handling.
     */
    public final void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setAdapter(FilterListAdapter2.this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new SpacingDecoration(), -1);
        this.itemTouchHelper = new android.support.v7.widget.helper.ItemTouchHelper(new DragCallback());
        itemTouchHelper.attachToRecyclerView(recyclerView);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof android.support.v7.widget.SimpleItemAnimator) {
            android.support.v7.widget.SimpleItemAnimator simpleItemAnimator = (android.support.v7.widget.SimpleItemAnimator) itemAnimator;
            // Turning off change animations lets the notifyItemRangeChanged calls from expand and
            // collapse rebind rows without a cross-fade.
            simpleItemAnimator.setSupportsChangeAnimations(false);
        }
    }

    public final class DragCallback extends android.support.v7.widget.helper.ItemTouchHelper.Callback {
        @Override
        public final boolean isLongPressDragEnabled() {
            // Long-press dragging is off, so only a touch on a drag handle starts a drag.
            return false;
        }

        // 只允许上下拖动, 不允许滑动
        @Override
        public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return 196611;
        }

        @Override
        public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder v) {
            // Swaps the two rows in items, and their matching entries in the first group's list at
            // adapter position minus hasChildList. Dragging row 2 onto row 3 swaps list indices 1
            // and 2.
            int adapterPosition = v.getAdapterPosition();
            Collections.swap(items, viewHolder.getAdapterPosition(),
                    adapterPosition);
            if ((groups.isEmpty() ? null : groups.get(0)) != null) {
                Collections.swap((FilterListAdapter2.this.groups.isEmpty() ? null :
                                FilterListAdapter2.this.groups.get(0))
                                .getFilterManagerItemList(),
                        (viewHolder.getAdapterPosition()) - hasChildList(),
                        adapterPosition - hasChildList());
            }
            FilterListAdapter2.this.notifyItemMoved(viewHolder.getAdapterPosition(), adapterPosition);
            return true;
        }


        @Override
        public final boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder viewHolder) {
            // A drop target must be a child whose section header is type 1, which keeps drags
            // inside that section.
            int p = viewHolder.getAdapterPosition();
            FilterEntity item = items.get(p);
            FilterEntity beforeItem = findItemBefore(p);
            return item != null && item.getType() == 2 && beforeItem != null && beforeItem.getType() == 1;
        }

        @Override
        public final void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // The first child at row 1 cannot be dragged upward onto the header, and the last
            // child at row size cannot be dragged downward past the section.
            int p = viewHolder.getAdapterPosition();
            if (p == hasChildList()) {
                dY = Math.max(dY, 0f);
            }
            if (p == getFirstGroupSize()) {
                dY = Math.min(dY, 0f);
            }
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        /**
         * Swiping is never started, so there is nothing to handle.
         */
        @Override
        public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    }

    /**
     * Adds space below each row according to its view type and the next row's view type; the last
     * row gets no space.
     */
    public final class SpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView recyclerView, RecyclerView.State state) {
            int p = recyclerView.getChildAdapterPosition(view);
            if (p != -1) {
                int spacing = 0;
                if (p < items.size() - 1) {
                    int vhType = resolveViewType(p);
                    int nextVHtype = resolveViewType(p + 1);
                    if (vhType == 1 && nextVHtype == 1) {
                        spacing = 10;
                    } else if (vhType == 0 && nextVHtype == 1) {
                        spacing = 5;
                    } else if (vhType == 1 && nextVHtype == 0) {
                        spacing = 16;
                    } else if (vhType == 0 && nextVHtype == 0) {
                        spacing = 12;
                    }
                }
                // Converts the dp spacing to rounded pixels: 10dp at density 3 gives 30.5, which
                // truncates to 30.
                outRect.set(0, 0, 0, (int) (spacing * context.getResources().getDisplayMetrics().density + 0.5f));
            }
        }
    }
}
