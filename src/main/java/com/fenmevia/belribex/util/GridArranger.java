/*
 * Lays out WorkParcelItem entries row by row into a ListItem list. Each spacer goes at its
 * configured row next to a DoubleItem that stacks two items in one slot. Row, column and spacer
 * cursors persist across layoutItems calls, so pages can be appended in turn; reset rewinds them
 * but keeps spacers and pendingSpan. A pair left open at the end of one call is filled by the
 * next, and takePendingSpan then tells where it sits.
 */
package com.fenmevia.belribex.util;

import com.fenmevia.belribex.entity.BannerListItem;
import com.fenmevia.belribex.entity.DoubleItem;
import com.fenmevia.belribex.entity.ListItem;
import com.fenmevia.belribex.entity.WorkParcelItem;

import java.util.List;

/**
 * 网格布局排列算法 Places WorkParcelItems and spacer items into the
 * ListItem output list, three columns per row, inserting each spacer
 * after its configured number of rows.
 */
public final class GridArranger {

    private List<BannerListItem> spacers;
    /**
     * Index of the next spacer to place; it advances only when that spacer's pair gets a bottom
     * item.
     */
    private int itemIndex = 0;
    private int rowIndex = 1;
    /**
     * Row of the last completed spacer pair; rowIndex is 1-based and columnIndex runs 0 to 2.
     */
    private int lastPairRow = 0;
    private int columnIndex = 0;
    private int pendingSpan = 0;

    public final void setSpacers(List<BannerListItem> spacers) {
        this.spacers = spacers;
    }

    public final void reset() {
        itemIndex = 0;
        rowIndex = 1;
        lastPairRow = 0;
        columnIndex = 0;
    }

    public final int layoutItems(List<ListItem> output, List<WorkParcelItem> items) {
        int added = 0;
        for (int i = 0; i < items.size(); i++) {
            WorkParcelItem item = items.get(i);
            if (spacers != null && itemIndex < spacers.size()) {
                BannerListItem spacer = spacers.get(itemIndex);
                // A spacer belongs to the row spaceLine rows after the previous pair's row: with
                // lastPairRow 0 and spaceLine 2 it fires on row 3, after six single items.
                int line = spacer.getmSpaceLine();
                if (line < 0) line = 0;
                if (rowIndex == lastPairRow + line + 1) {
                    // Location 1 puts the spacer before the pair, any other value after it. Either
                    // way the current item is the top and the next item, if any, the bottom,
                    // adding 3 to columnIndex.
                    if (columnIndex < 2) {
                        if (spacer.getLocation() == 1) {
                            output.add(spacer);
                            columnIndex++;
                            DoubleItem di = new DoubleItem();
                            di.setTopItem(item);
                            di.setLocation(2);
                            columnIndex++;
                            // Without a next item the pair stays open and columnIndex stops at 2.
                            // itemIndex and lastPairRow stay unchanged, so the next call takes the
                            // branch below and completes the pair.
                            if (i + 1 < items.size()) {
                                i++;
                                di.setBottomItem(items.get(i));
                                columnIndex++;
                                itemIndex++;
                                lastPairRow = rowIndex;
                            }
                            output.add(di);
                            added += 2;
                        } else {
                            DoubleItem di = new DoubleItem();
                            di.setTopItem(item);
                            di.setLocation(1);
                            columnIndex++;
                            if (i + 1 < items.size()) {
                                i++;
                                di.setBottomItem(items.get(i));
                                columnIndex++;
                                itemIndex++;
                                lastPairRow = rowIndex;
                            }
                            output.add(di);
                            output.add(spacer);
                            added += 2;
                            columnIndex++;
                        }
                    } else {
                        // Fills an open pair from an earlier call. The DoubleItem is the last
                        // entry, or the one before it when its spacer follows, and pendingSpan
                        // keeps that distance, 1 or 2.
                        ListItem last = output.get(output.size() - 1);
                        int span = 1;
                        if (last instanceof BannerListItem) {
                            span = 2;
                            last = output.get(output.size() - 2);
                        }
                        if (last instanceof DoubleItem) {
                            pendingSpan = span;
                            ((DoubleItem) last).setBottomItem(item);
                        }
                        columnIndex++;
                        itemIndex++;
                        lastPairRow = rowIndex;
                    }
                } else {
                    // Single items get location 1, 0 and 2 for columns 0, 1 and 2.
                    if (columnIndex == 0) {
                        item.setLocation(1);
                    } else if (columnIndex == 1) {
                        item.setLocation(0);
                    } else if (columnIndex == 2) {
                        item.setLocation(2);
                    }
                    output.add(item);
                    added++;
                    columnIndex++;
                }
            } else {
                if (columnIndex == 0) {
                    item.setLocation(1);
                } else if (columnIndex == 1) {
                    item.setLocation(0);
                } else if (columnIndex == 2) {
                    item.setLocation(2);
                }
                output.add(item);
                added++;
                columnIndex++;
            }
            if (columnIndex == 3) {
                columnIndex = 0;
                rowIndex++;
            }
        }
        // Number of entries appended to output; filling an open pair appends none.
        return added;
    }

    /**
     * Returns the end offset of the last filled pair, or 0, and clears it so each fill is reported
     * once.
     */
    public final int takePendingSpan() {
        int span = pendingSpan;
        pendingSpan = 0;
        return span;
    }
}
