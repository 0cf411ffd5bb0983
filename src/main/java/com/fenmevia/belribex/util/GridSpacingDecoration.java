/*
 * Sets RecyclerView item offsets from two sets of spacing. The outer values go on every side of
 * every item, and the inner values are added only on the sides that face the edge of the list or
 * grid. getItemOffsets works out from the adapter position, span count and orientation whether an
 * item is in the first or last row or column. The three helpers read these values from a
 * StaggeredGridLayoutManager, GridLayoutManager or LinearLayoutManager, and any other manager
 * throws IllegalStateException. In reverse layouts the finished rect is flipped on both axes.
 */
package com.fenmevia.belribex.util;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
   /**
    * Outer spacing, added to the matching side of every item.
    */
   private int mOuterLeft;
   private int mOuterTop;
   private int mOuterRight;
   private int mOuterBottom;
   /**
    * Inner spacing, added only on sides at the edge of the content, such as the left of the first
    * column.
    */
   private int mInnerLeft;
   private int mInnerTop;
   private int mInnerRight;
   private int mInnerBottom;
   
   /**
    * With inner spacing zero, getItemOffsets takes its short path and gives every item the same
    * outer offsets.
    */
   public GridSpacingDecoration(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
      this(paddingLeft, paddingTop, paddingRight, paddingBottom, 0, 0, 0, 0);
   }
   
   public GridSpacingDecoration(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, int spaceLeft, int spaceTop, int spaceRight, int spaceBottom) {
      this.mOuterLeft = paddingLeft;
      this.mOuterTop = paddingTop;
      this.mOuterRight = paddingRight;
      this.mOuterBottom = paddingBottom;
      this.mInnerLeft = spaceLeft;
      this.mInnerTop = spaceTop;
      this.mInnerRight = spaceRight;
      this.mInnerBottom = spaceBottom;
   }

   @Override
   public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      // NO_POSITION (-1) is returned for views not tied to an adapter item, and the base class
      // then sets a zero rect.
      int position = parent.getChildAdapterPosition(view);
      if (position == -1) {
         super.getItemOffsets(outRect, view, parent, state);
      } else if (mInnerLeft == 0 && mInnerTop == 0 && mInnerRight == 0 && mInnerBottom == 0) {
         // When all inner values are zero, no row or column math is needed.
         if (!isReverseLayout(parent)) {
            outRect.set(mOuterLeft, mOuterTop, mOuterRight, mOuterBottom);
         } else {
            // Reverse layouts swap left with right and top with bottom, whatever the orientation.
            outRect.set(mOuterRight, mOuterBottom, mOuterLeft, mOuterTop);
         }
      } else {
         boolean isLast;
         int marginLeft;
         int marginTop;
         int marginRight;
         int marginBottom;
         int spanCount;
         int orientation = getOrientation(parent);
         
         int totalSpanCount;
         // Both branches read the adapter item count, so totalSpanCount holds the number of items,
         // not spans.
         if (state.isPreLayout()) {
            totalSpanCount = state.getItemCount();
         } else {
            totalSpanCount = state.getItemCount();
         }
         
         boolean isFirst;
         if (getSpanCount(parent) == 1) {
            // With span count 1 the items form one line. Laid out horizontally, the first item
            // gets inner left, the last gets inner right, and all get inner top and bottom. Laid
            // out vertically, every item gets inner left and right, the first also gets inner
            // top, and the last gets inner bottom.
            if (orientation == LinearLayoutManager.HORIZONTAL) {
               if (position == 0) {
                  // A one-item list matches position 0 first, so it gets inner left and not inner
                  // right.
                  marginLeft = mOuterLeft + mInnerLeft;
                  marginTop = mOuterTop + mInnerTop;
                  marginRight = mOuterRight;
                  marginBottom = mOuterBottom + mInnerBottom;
               } else if (totalSpanCount > 0 && position == totalSpanCount - 1) {
                  marginLeft = mOuterLeft;
                  marginTop = mOuterTop + mInnerTop;
                  marginRight = mOuterRight + mInnerRight;
                  marginBottom = mOuterBottom + mInnerBottom;
               } else {
                  marginLeft = mOuterLeft;
                  marginTop = mOuterTop + mInnerTop;
                  marginRight = mOuterRight;
                  marginBottom = mOuterBottom + mInnerBottom;
               }
            } else if (position == 0) {
               // In a vertical single column, only the first item adds inner top, and only the
               // last item adds inner bottom.
               marginLeft = mOuterLeft + mInnerLeft;
               marginTop = mOuterTop + mInnerTop;
               marginRight = mOuterRight + mInnerRight;
               marginBottom = mOuterBottom;
            } else if (totalSpanCount > 0 && position == totalSpanCount - 1) {
               marginLeft = mOuterLeft + mInnerLeft;
               marginTop = mOuterTop;
               marginRight = mOuterRight + mInnerRight;
               marginBottom = mOuterBottom + mInnerBottom;
            } else {
               marginLeft = mOuterLeft + mInnerLeft;
               marginTop = mOuterTop;
               marginRight = mOuterRight + mInnerRight;
               marginBottom = mOuterBottom;
            }
         } else {
            // A grid. In this branch orientation is reassigned to the span count and used as the
            // column count for % and /. spanCount is
            // the size of the last partial row: 10 items in 3 columns gives 1, so only position 9
            // is last. 9 items gives 0, so positions 6 to 8 are last.
            orientation = getSpanCount(parent);
            spanCount = totalSpanCount % orientation;
            if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
               // First row: positions 0 to 2 when there are 3 columns.
               isFirst = position / orientation == 0;
               isLast = spanCount == 0 && position > totalSpanCount - orientation - 1 || spanCount != 0 && position > totalSpanCount - spanCount - 1;
               
               // The column comes from position % span count. Column 0 adds inner left, the last
               // column adds inner right, and with 2 columns no item falls in the middle case.
               int column = position % orientation;
               if (column == 0) {
                  marginLeft = mOuterLeft + mInnerLeft;
                  marginTop = isFirst ? mOuterTop + mInnerTop : mOuterTop;
                  marginRight = mOuterRight;
                  marginBottom = isLast ? mOuterBottom + mInnerBottom : mOuterBottom;
               } else if (column + 1 == orientation) {
                  marginLeft = mOuterLeft;
                  marginTop = isFirst ? mOuterTop + mInnerTop : mOuterTop;
                  marginRight = mOuterRight + mInnerRight;
                  marginBottom = isLast ? mOuterBottom + mInnerBottom : mOuterBottom;
               } else {
                  marginLeft = mOuterLeft;
                  marginTop = isFirst ? mOuterTop + mInnerTop : mOuterTop;
                  marginRight = mOuterRight;
                  marginBottom = isLast ? mOuterBottom + mInnerBottom : mOuterBottom;
               }
            } else {
               // Horizontal grid: rows and columns trade roles. isFirst marks the first column and
               // adds inner left, and isLast marks the last column and adds inner right. For
               // example, 5 items in 2 rows gives a remainder of 1, so only position 4 is last.
               isFirst = position / orientation == 0;
               isLast = spanCount == 0 && position > totalSpanCount - orientation - 1 || spanCount != 0 && position > totalSpanCount - spanCount - 1;
               
               // Here position % span count is the row. Row 0 adds inner top, and the last row
               // adds inner bottom.
               int column = position % orientation;
               if (column == 0) {
                  marginLeft = isFirst ? mOuterLeft + mInnerLeft : mOuterLeft;
                  marginTop = mOuterTop + mInnerTop;
                  marginRight = isLast ? mOuterRight + mInnerRight : mOuterRight;
                  marginBottom = mOuterBottom;
               } else if (column + 1 == orientation) {
                  marginLeft = isFirst ? mOuterLeft + mInnerLeft : mOuterLeft;
                  marginTop = mOuterTop;
                  marginRight = isLast ? mOuterRight + mInnerRight : mOuterRight;
                  marginBottom = mOuterBottom + mInnerBottom;
               } else {
                  marginLeft = isFirst ? mOuterLeft + mInnerLeft : mOuterLeft;
                  marginTop = mOuterTop;
                  marginRight = isLast ? mOuterRight + mInnerRight : mOuterRight;
                  marginBottom = mOuterBottom;
               }
            }
         }
   
         // Flips the computed rect for reverse layouts, as in the short path above.
         if (!isReverseLayout(parent)) {
            outRect.set(marginLeft, marginTop, marginRight, marginBottom);
         } else {
            outRect.set(marginRight, marginBottom, marginLeft, marginTop);
         }
      }
   }
   
   /**
    * GridLayoutManager extends LinearLayoutManager, so it must be tested before the
    * LinearLayoutManager fallback or a grid would report 1.
    */
   private static int getSpanCount(RecyclerView recyclerView) {
      RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
      
      int spanCount;
      if (layoutManager instanceof StaggeredGridLayoutManager) {
         spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
      } else if (layoutManager instanceof GridLayoutManager) {
         spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
      } else {
         if (!(layoutManager instanceof LinearLayoutManager)) {
            throw new IllegalStateException("Unsupported LayoutManager.");
         }
   
         spanCount = 1;
      }
   
      return spanCount;
   }
   
   /**
    * Reads the orientation using the same type checks and order as getSpanCount.
    */
   private static int getOrientation(RecyclerView recyclerView) {
      RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
      
      int orientation;
      if (layoutManager instanceof StaggeredGridLayoutManager) {
         orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
      } else if (layoutManager instanceof GridLayoutManager) {
         orientation = ((GridLayoutManager) layoutManager).getOrientation();
      } else {
         if (!(layoutManager instanceof LinearLayoutManager)) {
            throw new IllegalStateException("Unsupported LayoutManager.");
         }
   
         orientation = LinearLayoutManager.VERTICAL;
      }
   
      return orientation;
   }
   
   /**
    * Reads the reverse flag from the layout manager, and throws IllegalStateException for an
    * unsupported manager as the other helpers do.
    */
   private static boolean isReverseLayout(RecyclerView recyclerView) {
      RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
      
      boolean reverseLayout;
      if (layoutManager instanceof StaggeredGridLayoutManager) {
         reverseLayout = ((StaggeredGridLayoutManager) layoutManager).getReverseLayout();
      } else if (layoutManager instanceof GridLayoutManager) {
         reverseLayout = ((GridLayoutManager) layoutManager).getReverseLayout();
      } else {
         if (!(layoutManager instanceof LinearLayoutManager)) {
            throw new IllegalStateException("Unsupported LayoutManager.");
         }
   
         reverseLayout = ((LinearLayoutManager) layoutManager).getReverseLayout();
      }
   
      return reverseLayout;
   }
}
