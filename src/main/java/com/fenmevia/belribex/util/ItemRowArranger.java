/*
 * Lays work entities into rows of three cells in the caller's list and splices in the special
 * items given to setItems, each becoming due once its spaceLine rows have passed since the row
 * where the previous one was placed. A due item is paired with a PairItem that holds one or two
 * entities stacked top and bottom; the item takes one cell and the pair up to two. Row, column and
 * item positions live in fields, so repeated arrange calls carry one layout across pages of
 * entities until reset restarts it. setItems must come before arrange, or no special items are
 * placed.
 */
package com.fenmevia.belribex.util;

import com.fenmevia.belribex.entity.PairItem;
import com.fenmevia.belribex.entity.PositionedItem;
import com.fenmevia.belribex.entity.WorkEntity;
import com.fenmevia.belribex.entity.WorkItem;

import java.util.List;

/**
 * 作品 item 的排序算法。
 * <p>
 * 作品列表中每行最多排 3 个 item，特殊 item 按其间隔行数插入。
 * <p>
 */
public final class ItemRowArranger {
    /**
     * Index into items of the next special item waiting to be placed.
     */
    private int itemIndex;
    /**
     * One-based number of the row being filled; it advances when three cells are used.
     */
    private int rowIndex;
    /**
     * Row at which the last special item was placed, or 0 before any was placed.
     */
    private int lastRow;
    /**
     * Cells used in the current row; a due item can add up to three at once.
     */
    private int columnCount;
    /**
     * Set only when an entity joins an existing pair in a row with two cells used; takeColumnSpan
     * reads it and clears it.
     */
    private int pendingSpan;
    private List<WorkItem> items;

    public ItemRowArranger() {
        itemIndex = 0;
        rowIndex = 1;
        lastRow = 0;
        columnCount = 0;
        pendingSpan = 0;
    }

    public final void setItems(List<WorkItem> itemList) {
        items = itemList;
    }

    /**
     * Leaves items and pendingSpan unchanged, so a new pass starts again from the first special
     * item, and a span that was not yet taken survives.
     */
    public final void reset() {
        itemIndex = 0;
        rowIndex = 1;
        lastRow = 0;
        columnCount = 0;
    }

    /**
     * 返回上次 arrange 中记录的值（2 或 1），并将其重置为 0。
     */
    public final int takeColumnSpan() {
        int span = pendingSpan;
        pendingSpan = 0;
        return span;
    }

    /**
     * Returns how many entries were appended to pairItems; an entity stacked into an existing pair
     * adds none. Example: one item with spaceLine 1 and location 1, and six entities. Row 1 takes
     * e1 to e3. At row 2 the item is due (0+1+1), so it and a pair of e4 over e5 are added. Then
     * e6 opens row 3, for a total of 3+2+1=6.
     */
    public final int arrange(List<PositionedItem> pairItems, List<WorkEntity> workEntities) {
        int count = 0;
        for (int i = 0; i < workEntities.size(); i++) {
            WorkEntity item = workEntities.get(i);
            if (items != null && itemIndex < items.size()) {
                WorkItem workItem = items.get(itemIndex);
                int n = workItem.getSpaceLine();
                n = n < 0 ? 0 : n;
                // A negative spaceLine counts as 0, so the next item becomes due in the row right
                // after the last one.
                if (rowIndex == lastRow + n + 1) {
                    if (columnCount < 2) {
                        // Location 1 puts the special item before the pair, and the pair is marked
                        // 2; any other value puts the pair, marked 1, before the item.
                        if (workItem.getLocation() == 1) {
                            pairItems.add(workItem);
                            columnCount += 1;
                            PairItem pairText = new PairItem();
                            pairText.setTopItem(item);
                            pairText.setLocation(2);
                            columnCount += 1;
                            if (i + 1 < workEntities.size()) {
                                pairText.setBottomItem(workEntities.get(i + 1));
                                columnCount += 1;
                                // The bottom entity is consumed here, so the loop steps past it.
                                i += 1;
                                itemIndex += 1;
                                lastRow = rowIndex;
                            }
                            pairItems.add(pairText);
                            count += 2;
                        } else {
                            PairItem pairText = new PairItem();
                            pairText.setTopItem(item);
                            pairText.setLocation(1);
                            columnCount += 1;
                            if (i + 1 < workEntities.size()) {
                                pairText.setBottomItem(workEntities.get(i + 1));
                                columnCount += 1;
                                i += 1;
                                itemIndex += 1;
                                lastRow = rowIndex;
                            }
                            pairItems.add(pairText);
                            pairItems.add(workItem);
                            count += 2;
                            // Counts the special item's own cell after the pair's cells.
                            columnCount++;
                        }
                    } else {
                        // With two cells used, the entity becomes the bottom of the last PairItem,
                        // looking past a trailing WorkItem. pendingSpan ends as 1 if the pair was
                        // last, or 2 if it stood before a trailing WorkItem.
                        PositionedItem lastItem = pairItems.get(pairItems.size() - 1);
                        int span = 1;
                        if (lastItem instanceof WorkItem) {
                            span = 2;
                            lastItem = pairItems.get(pairItems.size() - 2);
                        }
                        if (lastItem instanceof PairItem) {
                            pendingSpan = span;
                            PairItem pairText = (PairItem) lastItem;
                            pairText.setBottomItem(item);
                        }
                        columnCount += 1;
                        itemIndex += 1;
                        lastRow = rowIndex;
                    }
                } else {
                    // Plain entities are marked by column: the first cell gets 1, the middle cell
                    // 0 and the last cell 2.
                    if (columnCount == 0) {
                        item.setLocation(1);
                    } else if (columnCount == 1) {
                        item.setLocation(0);
                    } else if (columnCount == 2) {
                        item.setLocation(2);
                    }
                    pairItems.add(item);
                    count += 1;
                    columnCount++;
                }
            } else {
                if (columnCount == 0) {
                    item.setLocation(1);
                } else if (columnCount == 1) {
                    item.setLocation(0);
                } else if (columnCount == 2) {
                    item.setLocation(2);
                }
                pairItems.add(item);
                count += 1;
                columnCount++;
            }
            if (columnCount == 3) {
                columnCount = 0;
                rowIndex += 1;
            }
        }
        return count;
    }
}
