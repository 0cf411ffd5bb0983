/*
 * Builds a horizontal RecyclerView of eight icon-and-label entries and turns taps on them into
 * calls on a ToolCallback. onCreateView inflates the layout, binds the list with a horizontal
 * LinearLayoutManager, then fills an IconTextAdapter and attaches spacing. Taps at positions 0 to
 * 2 call a callback method directly, while positions 3 to 7 go through selectMode, which reports a
 * mode number and moves the adapter's selection to that mode's entry. The listener and the adapter
 * are shared state that is checked for null before use, so selection still updates when no
 * listener has been assigned.
 */
package com.fenmevia.belribex.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.adapter.IconTextAdapter;
import com.fenmevia.belribex.base.BaseFragment;
import com.fenmevia.belribex.entity.IconItem;
import com.fenmevia.belribex.util.GridSpacingDecoration;
import com.belribex.commons.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Horizontal strip of eight tool entries. The first three forward to the callback, and the last
 * five each pick a mode that is reported through onRatioModeChanged.
 */
public class ToolFragment extends BaseFragment {

    /**
     * Bound by initRecyclerView; initToolList uses it without a null check.
     */
    private RecyclerView toolList;
    /**
     * Created in initToolList. onLocaleChanged tests it for null because a locale change can
     * arrive before the list is built. Its selectedPosition marks the highlighted entry.
     */
    private IconTextAdapter toolAdapter;

    /**
     * Positions 0, 1 and 2 map to the three click methods in declaration order. Positions 3 to 7
     * report through onRatioModeChanged with the values 1, 4, 3, 16 and 9 in that order.
     */
    public interface ToolCallback {
        void onResetClick();

        void onRotateClick();

        void onFreeRatioClick();

        void onRatioModeChanged(int mode);
    }

    /**
     * Public and assigned from outside. While it is null, every callback call is skipped, but taps
     * still move the selection.
     */
    public ToolCallback listener;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dp, container, false);
        // Must run before initToolList, which sets the adapter and decoration on toolList.
        initRecyclerView(view);
        initToolList();
        return view;
    }

    @Override
    public final void onViewClick(View view) {
        // Rebinds toolList from the given view and installs a fresh horizontal layout manager. It
        // does not touch the adapter or the item decoration.
        initRecyclerView(view);
    }

    @Override
    public final void initView() {
        // Needs toolList to have been bound by initRecyclerView first, since initToolList sets the
        // adapter on it directly.
        initToolList();
    }

    private void initRecyclerView(View view) {
        toolList = (RecyclerView) view.findViewById(R.id.u4);
        LinearLayoutManager toolManager = new LinearLayoutManager(getActivity());
        toolManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        toolList.setLayoutManager(toolManager);
    }

    private void initToolList() {
        // Each IconItem stores a string resource id for its label rather than text, plus a normal
        // drawable. Items 3 to 8 also get a selected drawable, while the two action entries have
        // only a normal one.
        List<IconItem> iconItems = new ArrayList<>();
        IconItem item1 = new IconItem();
        item1.setResId(R.string.c8);
        item1.setNormalDrawableId(R.drawable.r0);
        iconItems.add(item1);

        IconItem item2 = new IconItem();
        item2.setResId(R.string.c9);
        item2.setNormalDrawableId(R.drawable.r1);
        iconItems.add(item2);

        IconItem item3 = new IconItem();
        item3.setResId(R.string.c5);
        item3.setSelectedDrawableId(R.drawable.qx);
        item3.setNormalDrawableId(R.drawable.qw);
        iconItems.add(item3);

        IconItem item4 = new IconItem();
        item4.setResId(R.string.c7);
        item4.setSelectedDrawableId(R.drawable.qp);
        item4.setNormalDrawableId(R.drawable.qo);
        iconItems.add(item4);

        IconItem item5 = new IconItem();
        item5.setResId(R.string.c4);
        item5.setSelectedDrawableId(R.drawable.qv);
        item5.setNormalDrawableId(R.drawable.qu);
        iconItems.add(item5);

        IconItem item6 = new IconItem();
        item6.setResId(R.string.ca);
        item6.setSelectedDrawableId(R.drawable.qt);
        item6.setNormalDrawableId(R.drawable.qs);
        iconItems.add(item6);

        IconItem item7 = new IconItem();
        item7.setResId(R.string.c_);
        item7.setSelectedDrawableId(R.drawable.qr);
        item7.setNormalDrawableId(R.drawable.qq);
        iconItems.add(item7);

        IconItem item8 = new IconItem();
        item8.setResId(R.string.c6);
        item8.setSelectedDrawableId(R.drawable.qz);
        item8.setNormalDrawableId(R.drawable.qy);
        iconItems.add(item8);

        toolAdapter = new IconTextAdapter(getActivity());
        toolList.setAdapter(toolAdapter);

        // Both sizes are in sp, so they follow the user's font scale. With a scaled density of
        // 2.0, 6sp gives 12 pixels and 9sp gives 18. The int cast truncates, so at 2.75 the 6sp
        // value is 16.5 and becomes 16.
        int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6.0F, getActivity().getResources().getDisplayMetrics());
        int horizontalSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9.0F, getActivity().getResources().getDisplayMetrics());
        toolList.addItemDecoration(new GridSpacingDecoration(horizontalSpace, 0, horizontalSpace, 0, space, 0, space, 0));
        toolAdapter.setItems(iconItems, true);
        // The position passed in is the adapter index, so it matches the order in which the items
        // were added above.
        toolAdapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // the first two entries are actions and do not stay selected
                if (position != 0 && position != 1) {
                    toolAdapter.selectedPosition = position;
                    toolAdapter.notifyDataSetChanged();
                }
                // Position 2 is highlighted and reported through onFreeRatioClick rather than
                // selectMode, so no mode number is sent for it.
                switch (position) {
                    case 0:
                        if (listener != null)
                            listener.onResetClick();
                        break;
                    case 1:
                        if (listener != null)
                            listener.onRotateClick();
                        break;
                    case 2:
                        if (listener != null)
                            listener.onFreeRatioClick();
                        break;
                    case 3:
                        // Tapping position 3 sets selectedPosition to 3 above, then selectMode(1)
                        // reports mode 1 and sets position 3 again. The adapter is therefore
                        // notified twice for one tap.
                        selectMode(1);
                        break;
                    case 4:
                        selectMode(4);
                        break;
                    case 5:
                        selectMode(3);
                        break;
                    case 6:
                        selectMode(16);
                        break;
                    case 7:
                        selectMode(9);
                        break;
                }
            }
        };
    }

    // maps a mode to the position of its entry in the tool list
    private void selectMode(int mode) {
        // The listener hears the mode before the highlight moves.
        if (listener != null)
            listener.onRatioModeChanged(mode);

        // Mode 0 selects position 2, the free-ratio entry. A mode not listed here is still
        // reported to the listener but leaves the selection unchanged.
        switch (mode) {
            case 3:
                if (toolAdapter != null) {
                    toolAdapter.selectedPosition = 5;
                    toolAdapter.notifyDataSetChanged();
                }
                break;
            case 4:
                if (toolAdapter != null) {
                    toolAdapter.selectedPosition = 4;
                    toolAdapter.notifyDataSetChanged();
                }
                break;
            case 0:
                if (toolAdapter != null) {
                    toolAdapter.selectedPosition = 2;
                    toolAdapter.notifyDataSetChanged();
                }
                break;
            case 9:
                if (toolAdapter != null) {
                    toolAdapter.selectedPosition = 7;
                    toolAdapter.notifyDataSetChanged();
                }
                break;
            case 1:
                if (toolAdapter != null) {
                    toolAdapter.selectedPosition = 3;
                    toolAdapter.notifyDataSetChanged();
                }
                break;
            case 16:
                if (toolAdapter != null) {
                    toolAdapter.selectedPosition = 6;
                    toolAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public final void onLocaleChanged(Locale locale) {
        super.onLocaleChanged(locale);
        // Items store string resource ids rather than text, so rebinding lets the labels follow
        // the new locale. The adapter is null until initToolList has run.
        if (null != toolAdapter) {
            toolAdapter.notifyDataSetChanged();
        }
    }

}
