/*
 * Shows the layers of a ProjectTemplate as a vertical list, lets the user select a row, drag rows
 * to reorder them, and act on the selected layer with flip, rotate, delete and color buttons,
 * reporting each action through Callback by layer key. setLayers builds one LayerItem per template
 * part, tagging it with a type (0 background, 1 photo, 2 sticker or text, 3 border mask, 4 color
 * layer), then adds them walking the template's key list from last to first. The selected row
 * lives in adapter.selectedPosition, and updateButtons shows the controls allowed for that row's
 * type. A drag swaps rows and their indices, and only when the drag ends is the rebuilt key order
 * sent through onOrderChanged. setLayers and selectLayer need the view created first, since the
 * adapter and buttons are only assigned in onViewClick.
 */
package com.fenmevia.belribex.edit.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.base.BaseFragment;
import com.fenmevia.belribex.edit.PhotoEditActivity;
import com.fenmevia.belribex.edit.adapter.MaterialAdapter;
import com.fenmevia.belribex.edit.entity.LayerItem;
import com.belribex.belribex.model.BackgroundResource;
import com.belribex.belribex.model.ColorResource;
import com.belribex.belribex.model.PhotoLayer;
import com.belribex.belribex.model.ProjectTemplate;
import com.belribex.belribex.model.StickerLayer;
import com.belribex.belribex.model.StyleTextLayer;
import com.belribex.belribex.model.SvgResource;
import com.belribex.belribex.model.TextResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LayerPanelFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private MaterialAdapter adapter;
    private View rotateButton;
    private View deleteButton;
    private View flipButton;
    private View colorButton;
    private LinearLayout layerContainer;
    private View tabLeft;
    private View tabRight;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Layer keys as last given by setLayers or rebuilt after a drag; the same list object is
     * handed to onOrderChanged.
     */
    private List<String> keyList = new ArrayList<>();
    /**
     * Set by an accepted move and cleared when a drag ends.
     */
    private boolean orderChanged = false;

    /**
     * May stay null; every use checks for null first, so events are simply dropped without a
     * listener.
     */
    public Callback callback;

    public static LayerPanelFragment newInstance() {
        LayerPanelFragment fragment = new LayerPanelFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.e3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All view lookup and wiring happens in onViewClick, so initView is left empty.
        onViewClick(view);
    }

    @Override
    public void initView() {

    }

    @Override
    public void onViewClick(final View view) {
        final View top = view.findViewById(R.id.u8);
        // The listener is never removed and runs on every layout pass; the height check below
        // keeps it from requesting layout again once the height matches.
        top.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Context context = getActivity();
                        if (context instanceof PhotoEditActivity) {
                            View toolbar = ((PhotoEditActivity) context).toolbarView;
                            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                            // Converts 10dp to pixels with rounding, e.g. density 3 gives 30.5,
                            // truncated to 30.
                            int adjust = (int) (10 * displayMetrics.density + 0.5f);
                            // The top spacer is sized to the host activity's toolbar plus 10dp;
                            // outside PhotoEditActivity it is left unchanged.
                            int height = toolbar.getHeight() + adjust;
                            if (top.getLayoutParams().height != height) {
                                top.getLayoutParams().height = height;
                                top.requestLayout();
                            }
                        }
                    }
                });
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
                switch (v.getId()) {
                    case R.id.nb:
                        if (callback != null) {
                            // With no selection, selectedPosition is -1, so delete falls back to
                            // the first row.
                            int position = adapter.selectedPosition;
                            if (position < 0) {
                                position = 0;
                            }
                            if (adapter.getItemCount() != 0)
                                callback.onLayerDeleted(adapter.items.get(position).getKey());
                        }
                        break;
                    case R.id.m9:
                        if (callback != null && adapter.getItemCount() != 0) {
                            callback.onLayerFlipped(adapter.items.get(adapter.selectedPosition).getKey());
                        }
                        break;
                    case R.id.m4:
                        if (callback != null && adapter.getItemCount() != 0) {
                            callback.onLayerRotated(adapter.items.get(adapter.selectedPosition).getKey());
                        }
                        break;
                    case R.id.m1:
                        if (callback != null && adapter.getItemCount() != 0) {
                            float[] color = adapter.items.get(adapter.selectedPosition).getColors();
                            if (color != null) {
                                // Colors are kept as red, green, blue, alpha floats (the order
                                // setLayers builds for the background), so alpha at index 3 is
                                // passed first to toArgb.
                                callback.onColorChanged(adapter.items.get(adapter.selectedPosition).getKey(), MaterialAdapter.toArgb(color[3], color[0], color[1], color[2]));
                            }
                        }
                        break;
                    case R.id.gr:
                        if (callback != null) {
                            callback.onConfirm();
                        }
                        break;
                }
            }
        };
        view.findViewById(R.id.gr).setOnClickListener(listener);
        flipButton = view.findViewById(R.id.m9);
        rotateButton = view.findViewById(R.id.m4);
        deleteButton = view.findViewById(R.id.nb);
        colorButton = view.findViewById(R.id.m1);
        recyclerView = (RecyclerView) view.findViewById(R.id.w0);
        layerContainer = (LinearLayout) view.findViewById(R.id.r1);
        tabLeft = view.findViewById(R.id.a6s);
        tabRight = view.findViewById(R.id.a6t);

        flipButton.setOnClickListener(listener);
        rotateButton.setOnClickListener(listener);
        deleteButton.setOnClickListener(listener);
        colorButton.setOnClickListener(listener);

        initRecyclerView();
    }

    private void initRecyclerView() {
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(
                getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new MaterialAdapter(getActivity());
        adapter.listener = new MaterialAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int position) {
                // Background rows (type 0) ignore taps: they are never selected and no event is
                // sent.
                if (adapter.items.get(position).getType() != 0) {
                    selectPosition(position);
                    updateButtons(adapter.items.get(position).getType());
                    if (callback != null) {
                        callback.onLayerSelected(adapter.items.get(position).getKey());
                    }
                }
            }

            @Override
            public void onItemVisibilityChanged(int position, LayerItem item) {
                // Redraws only the toggled row before the host is told about the edit.
                adapter.notifyItemRangeChanged(position, 1);
                if (callback != null) {
                    callback.onLayerEdited(item);
                }
            }

            @Override
            public void onItemTouchDown(RecyclerView.ViewHolder v) {
                // Dragging starts from the row's touch-down event because long-press dragging is
                // disabled below.
                itemTouchHelper.startDrag(v);
            }
        };
        recyclerView.setAdapter(adapter);
        // This local name hides the fragment's callback field, so the fragment listener must be
        // reached as LayerPanelFragment.this.callback inside it.
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                //只有上和下的时候才可以拖动
                return 197639;
            }

            //拖动的时候掉的方法
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                int fromType = adapter.items.get(fromPosition).getType();
                int toType = adapter.items.get(toPosition).getType();
                // Rows of type 0 or 1 can neither move nor be moved past. A refused move keeps
                // orderChanged, so earlier moves in the same drag are still reported.
                if (fromType == 1
                        || toType == 1
                        || fromType == 0
                        || toType == 0) {
                    return false;
                } else {
                    // Selection follows the swap: if row 2 is selected and moved to 3, selection
                    // becomes 3; if row 3 was selected and row 2 lands on it, selection becomes 2.
                    // The buttons are refreshed for the row now selected.
                    if (adapter.selectedPosition == fromPosition) {
                        adapter.selectedPosition = toPosition;
                        updateButtons(adapter.items.get(toPosition).getType());
                    } else if (adapter.selectedPosition == toPosition) {
                        adapter.selectedPosition = fromPosition;
                        updateButtons(adapter.items.get(fromPosition).getType());
                    }
                    LayerItem fromItem = adapter.items.get(fromPosition);
                    LayerItem toItem = adapter.items.get(toPosition);
                    // Swapping the index values along with the list entries keeps each index tied
                    // to a list position rather than to the moved item.
                    int tempIndex = fromItem.getIndex();
                    fromItem.setIndex(toItem.getIndex());
                    toItem.setIndex(tempIndex);
                    Collections.swap(adapter.items, fromPosition, toPosition);
                    adapter.notifyItemMoved(fromPosition, toPosition);
                    orderChanged = true;
                    return true;
                }
            }

            //拖动完成
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int animationType) {
                super.onSelectedChanged(viewHolder, animationType);
                // Type 0 is ItemTouchHelper's idle state, reached when the drag is released;
                // reporting here sends one order change per drag instead of one per swap.
                if (animationType == 0 && orderChanged) {
                    orderChanged = false;
                    // Indices and keys are rebuilt from the final list before the host is
                    // notified.
                    refreshKeyList();
                    if (LayerPanelFragment.this.callback != null) {
                        LayerPanelFragment.this.callback.onOrderChanged(keyList);
                    }
                }
            }
        };
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public void setLayers(ProjectTemplate template, String selectKey, Bitmap bitmap) {
        // Clears the previous rows so each call fully replaces the list.
        adapter.items.clear();
        List<LayerItem> layerItems = new ArrayList<>();
        BackgroundResource bg = template.getBackground();
        if (bg != null) {
            LayerItem item = new LayerItem(0, "bg");
            item.setBitmap(bitmap);
            item.setImagePath(bg.getPath());
            int color = bg.getColor();
            // Only a background that uses a color (its own or the default) gets colors, each
            // channel scaled to 0..1; e.g. gray 0xFF808080 becomes about 0.502, 0.502, 0.502, 1.0.
            item.setColors((bg.isUseBgColor() || bg.isUseDefaultBgColor()) ?
                    new float[]{Color.red(color) / 255f, Color.green(color) / 255f,
                            Color.blue(color) / 255f, Color.alpha(color) / 255f} : null);
            if (bg.isUseDefaultBgColor())
                item.setImagePath("defaultBg");
            layerItems.add(item);
        }
        PhotoLayer photo = template.getPhoto();
        if (photo != null) {
            LayerItem item = new LayerItem(1, "photo");
            item.setImagePath(photo.getPath());
            item.setVisible(photo.isVisible());
            layerItems.add(item);
        }
        List<StickerLayer> stickers = template.getStickerList();
        // The template's list getters must not return null, since isEmpty is called on them
        // directly.
        if (!stickers.isEmpty()) {
            for (StickerLayer sticker : stickers) {
                // Stickers, styled text and custom text all share type 2, so they get the same
                // buttons and drag rules.
                LayerItem item = new LayerItem(2, sticker.getKey());
                item.setImagePath(sticker.getPath());
                item.setVisible(sticker.isVisible());
                layerItems.add(item);
            }
        }
        List<StyleTextLayer> texts = template.getStyleTextList();
        if (!texts.isEmpty()) {
            for (StyleTextLayer textLayer : texts) {
                LayerItem item = new LayerItem(2, textLayer.getKey());
                item.setImagePath(textLayer.getPath());
                item.setVisible(textLayer.isVisible());
                layerItems.add(item);
            }
        }
        List<TextResource> customTexts = template.getCustomTextList();
        if (!customTexts.isEmpty()) {
            for (TextResource resource : customTexts) {
                LayerItem item = new LayerItem(2, resource.getKey());
                item.setImagePath(resource.getPath());
                item.setVisible(resource.isVisible());
                layerItems.add(item);
            }
        }
        SvgResource maskResource = template.getBorderMask();
        if (maskResource != null) {
            LayerItem item = new LayerItem(3, "border_mask");
            item.setImagePath(maskResource.getSvgPath());
            // The border mask takes its colors straight from the resource, without the scaling
            // used for the background.
            item.setColors(maskResource.getColor());
            item.setVisible(maskResource.isVisible());
            layerItems.add(item);
        }
        List<ColorResource> colors = template.getColorLayerList();
        if (!colors.isEmpty()) {
            for (ColorResource colorResource : colors) {
                LayerItem item = new LayerItem(4, colorResource.getKey());
                item.setColors(colorResource.getColor());
                item.setVisible(colorResource.isVisible());
                layerItems.add(item);
            }
        }
        // This local list hides the field; the template's key list decides both which items are
        // shown and their order. Built items whose key is not in the list are not added, and keys
        // with no matching item are skipped.
        List<String> keyList = template.getLayerKeyList();
        // Keys are visited from last to first, so with keys [bg, photo, s1] the adapter receives
        // s1, then photo, then bg.
        for (int i = keyList.size() - 1; i >= 0; i--) {
            String key = keyList.get(i);
            for (LayerItem item : layerItems) {
                if (key.equals(item.getKey())) {
                    adapter.addItem(item, false);
                    break;
                }
            }

        }
        // The field takes a copy of the template's keys, so later drags rebuild it without
        // changing the template's list object.
        this.keyList.clear();
        this.keyList.addAll(keyList);
        if (selectKey != null) {
            // A selectKey that matches no row falls back to the first row.
            int position = 0;
            for (int i = 0; i < adapter.items.size(); i++) {
                if (selectKey.equals(adapter.items.get(i).getKey())) {
                    position = i;
                    break;
                }
            }
            adapter.selectedPosition = position;
            updateButtons(adapter.items.get(position).getType());
        } else {
            // -1 marks no selection; passing it to updateButtons lands in the default case.
            adapter.selectedPosition = -1;
            updateButtons(-1);
        }
        adapter.notifyDataSetChanged();
    }

    public void selectLayer(String key) {
        // The photo is found by its type rather than its key; if no photo row exists, the
        // selection is left unchanged.
        if (key.equals("photo")) {
            for (int i = 0; i < adapter.items.size(); i++) {
                LayerItem layerItem = adapter.items.get(i);
                if (layerItem.getType() == 1) {
                    adapter.selectedPosition = i;
                    adapter.notifyDataSetChanged();
                    updateButtons(layerItem.getType());
                    return;
                }
            }
            return;
        }
        // An unknown key leaves the current selection and buttons as they are.
        for (int i = 0; i < adapter.items.size(); i++) {
            LayerItem layerItem = adapter.items.get(i);
            if (layerItem.getKey().equals(key)) {
                adapter.selectedPosition = i;
                adapter.notifyDataSetChanged();
                updateButtons(layerItem.getType());
                break;
            }
        }
    }

    /**
     * Sets each button's visibility for a row type; types 0, 1 and any unknown type, including -1,
     * show only delete plus both tabs.
     */
    private void updateButtons(int type) {
        switch (type) {
            case 0:
            case 1:
                flipButton.setVisibility(View.GONE);
                rotateButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
                colorButton.setVisibility(View.GONE);
                tabLeft.setVisibility(View.VISIBLE);
                tabRight.setVisibility(View.VISIBLE);
                break;
            case 2:
                flipButton.setVisibility(View.VISIBLE);
                rotateButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the color button's space, so the other buttons
                // stay in the same place as for a color layer.
                colorButton.setVisibility(View.INVISIBLE);
                tabLeft.setVisibility(View.GONE);
                tabRight.setVisibility(View.GONE);
                break;
            case 3:
                flipButton.setVisibility(View.VISIBLE);
                rotateButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
                colorButton.setVisibility(View.GONE);
                tabLeft.setVisibility(View.GONE);
                tabRight.setVisibility(View.GONE);
                break;
            case 4:
                flipButton.setVisibility(View.VISIBLE);
                rotateButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                colorButton.setVisibility(View.VISIBLE);
                tabLeft.setVisibility(View.GONE);
                tabRight.setVisibility(View.GONE);
                break;
            default:
                flipButton.setVisibility(View.GONE);
                rotateButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
                colorButton.setVisibility(View.GONE);
                tabLeft.setVisibility(View.VISIBLE);
                tabRight.setVisibility(View.VISIBLE);
                break;
        }
        // Only the border mask layout gets side padding of 23dp, e.g. density 2 gives 46.5,
        // truncated to 46 pixels; every other type resets it to zero.
        if (type == 3) {
            DisplayMetrics dm = layerContainer.getContext().getResources().getDisplayMetrics();
            int margin = (int) (dm.density * 23 + 0.5f);
            layerContainer.setPadding(margin, 0, margin, 0);
        } else {
            layerContainer.setPadding(0, 0, 0, 0);
        }
    }

    private void selectPosition(int position) {
        adapter.selectedPosition = position;
        // A full refresh is used so the previously selected row is also redrawn as unselected.
        adapter.notifyDataSetChanged();
    }

    private void refreshKeyList() {
        // Numbers rows from the last up: with rows A, B, C, C gets index 0, B 1 and A 2.
        for (int i = adapter.items.size() - 1, index = 0; i >= 0; i--) {
            LayerItem item = adapter.items.get(i);
            item.setIndex(index++);
        }
        keyList.clear();
        // The key list is read in the same last-to-first order, so rows A, B, C give [C, B, A].
        for (int i = adapter.items.size() - 1; i >= 0; i--) {
            LayerItem item = adapter.items.get(i);
            keyList.add(item.getKey());
        }
    }

    /**
     * Events raised by the panel, each naming a layer by its key, except onConfirm and
     * onLayerEdited, which passes the whole item.
     */
    public interface Callback {
        void onConfirm();

        void onLayerSelected(String key);

        void onLayerDeleted(String key);

        void onLayerFlipped(String key);

        void onLayerRotated(String key);

        void onColorChanged(String key, int color);

        void onLayerEdited(LayerItem item);

        /**
         * Receives the fragment's own key list, ordered from the last row to the first.
         */
        void onOrderChanged(List<String> keyList);
    }

}
