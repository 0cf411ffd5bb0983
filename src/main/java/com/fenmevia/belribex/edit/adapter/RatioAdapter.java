/*
 * Shows aspect-ratio choices in a horizontal list. Each row has its own state-list image, a label,
 * and a shared rounded background that switches to a gradient when the row is selected.
 * initItemView installs that background on a child view, and bindItem marks the row selected from
 * selectedPosition. setSelectedPosition rebinds only the old and new rows, and setupRecyclerView
 * turns off change animations so that this swap redraws without a cross-fade. RatioItem supplies
 * the entries, and gcd computes greatest common divisors.
 */
package com.fenmevia.belribex.edit.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.BelribexApplication;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.commons.util.DrawableBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class RatioAdapter extends BaseRecyclerAdapter<RatioAdapter.RatioItem> {

	private Context context;
	/**
	 * A value of -1 means no row is selected.
	 */
	public int selectedPosition = -1;

	public RatioAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public ItemViewType[] getViewTypes() {
		return new ItemViewType[]{new ItemViewType(0, R.layout.hh)};
	}

	@Override
	public int resolveViewType(int position) {
		return 0;
	}

	@Override
	public void initItemView(View itemView, int viewType) {
		// The background depends only on the selection state and not on the item, so it needs no
		// per-bind setup. Calling setSelected on the row reaches this child because a ViewGroup
		// passes its selected state down to its children.
		View bgView = ViewFinder.findOrCacheView(itemView, R.id.a6r);
		DrawableBuilder.StateListBuilder stateListBuilder = new DrawableBuilder.StateListBuilder();

		DrawableBuilder normalBuilder = new DrawableBuilder();
		normalBuilder.solidColor = 0xFFF2F4F7;
		normalBuilder.gradientColors = null;
		normalBuilder.cornerRadius = (int) (context.getResources().getDisplayMetrics().density * 8.0F + 0.5F);
		GradientDrawable normalDrawable = normalBuilder.build();
		// A negative attribute id matches when that state is absent, so this entry is the
		// unselected look.
		stateListBuilder.states.add(new int[]{-android.R.attr.state_selected});
		stateListBuilder.drawables.add(normalDrawable);

		DrawableBuilder selectedBuilder = new DrawableBuilder();
		selectedBuilder.orientation = GradientDrawable.Orientation.TOP_BOTTOM;
		selectedBuilder.gradientColors = new int[]{0xFFFF7DA4, 0xFFFF7593};
		selectedBuilder.cornerRadius = (int) (context.getResources().getDisplayMetrics().density * 8.0F + 0.5F);
		GradientDrawable selectedDrawable = selectedBuilder.build();
		stateListBuilder.states.add(new int[]{android.R.attr.state_selected});
		stateListBuilder.drawables.add(selectedDrawable);

		StateListDrawable background = stateListBuilder.build();
		if (Build.VERSION.SDK_INT >= 16) {
			bgView.setBackground(background);
		} else {
			bgView.setBackgroundDrawable(background);
		}
	}

	@Override
	public void bindItem(int position, View itemView, int viewType, RatioItem item) {
		// This one flag switches both the shared background and the item's own image state-list.
		itemView.setSelected(selectedPosition == position);
		ImageView ivBg = ViewFinder.findOrCacheView(itemView, R.id.nw);
		ivBg.setImageDrawable(item.background);

		TextView tvName = ViewFinder.findOrCacheView(itemView, R.id.a4y);
		// -1/-1, -2 and 0 are special entries shown by name instead of "w:h"
		if (item.width == -1 && item.height == -1) {
			tvName.setText(R.string.j8);
		} else if (item.width != -2 && item.height != -2) {
			// With no -2 on either side, a zero picks a named label: RatioItem(0, 0) shows
			// R.string.j7, while (16, 9) shows "16:9" formatted in the device locale.
			if (item.width != 0 && item.height != 0) {
				tvName.setText(String.format(Locale.getDefault(), "%d:%d", item.width, item.height));
			} else {
				tvName.setText(R.string.j7);
			}
		} else {
			tvName.setText(R.string.ia);
		}
	}

	public void setSelectedPosition(int position) {
		// The old row is notified first so it loses its highlight. Negative positions are not
		// notified, so passing -1 just clears the selection.
		if (selectedPosition >= 0) {
			notifyItemChanged(selectedPosition);
		}
		selectedPosition = position;
		if (selectedPosition >= 0) {
			notifyItemChanged(selectedPosition);
		}
	}

	public void setupRecyclerView(RecyclerView recyclerView) {
		recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		recyclerView.setAdapter(this);
		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
	}

	/**
	 * 最大公约数
	 *
	 * @return x 与 y 的最大公约数
	 */
	public static int gcd(int x, int y) {
		// Binary GCD: the loop pulls out shared factors of two, strips lone factors of two, and
		// replaces the larger of two odd values with their difference until x reaches 0. Tracing
		// gcd(12, 18): both are even, giving 2 * gcd(6, 9); 6 halves to 3; (3, 9) becomes (6, 3);
		// 6 halves to 3; (3, 3) becomes (0, 3); the result is 2 * 3 = 6.
		while (x != 0) {
			// A zero side leaves the other side as the answer: gcd(5, 0) returns 5 here, and
			// gcd(0, 5) skips the loop and returns 5.
			if (y == 0) {
				y = x;
				break;
			}

			if (x % 2 == 0 && y % 2 == 0) {
				y = 2 * gcd(x / 2, y / 2);
				break;
			}

			if (x % 2 == 0) {
				x = x / 2;
			} else if (y % 2 == 0) {
				y = y / 2;
			} else {
				// When both values are odd their difference is even, so the next pass can halve
				// it.
				int k = x > y ? y : x;
				x = Math.abs(x - y);
				y = k;
			}
		}

		return y;
	}

	/**
	 * Holds a ratio and its own image state-list. The drawables load through
	 * BelribexApplication.instance, which must be set before any RatioItem is built.
	 */
	public static final class RatioItem {
		StateListDrawable background;
		public int width, height;

		public RatioItem(int width, int height, int bgNormalRes, int bgSelectedRes) {
			this.width = width;
			this.height = height;

			DrawableBuilder.StateListBuilder s = new DrawableBuilder.StateListBuilder();
			Drawable db = BelribexApplication.instance.getResources().getDrawable(bgNormalRes);
			s.states.add(new int[]{-android.R.attr.state_selected});
			s.drawables.add(db);
			Drawable db2 = BelribexApplication.instance.getResources().getDrawable(bgSelectedRes);
			s.states.add(new int[]{android.R.attr.state_selected});
			s.drawables.add(db2);
			background = s.build();
		}

		/**
		 * The special -1/-1 and 0/0 entries come first, then twelve fixed ratios.
		 * createSubsetRatios repeats the same twelve in the same order without the special
		 * entries. Each call loads new drawables.
		 */
		public static List<RatioItem> createAllRatios() {
			List<RatioItem> list = new ArrayList<>();
			list.add(new RatioItem(-1, -1, R.drawable.e4, R.drawable.e5));
			list.add(new RatioItem(0, 0, R.drawable.e1, R.drawable.e2));
			list.add(new RatioItem(1, 1, R.drawable.e6, R.drawable.e7));
			list.add(new RatioItem(3, 4, R.drawable.ef, R.drawable.eg));
			list.add(new RatioItem(4, 3, R.drawable.eh, R.drawable.ei));
			list.add(new RatioItem(9, 16, R.drawable.er, R.drawable.es));
			list.add(new RatioItem(16, 9, R.drawable.e_, R.drawable.ea));
			list.add(new RatioItem(16, 10, R.drawable.e8, R.drawable.e9));
			list.add(new RatioItem(21, 9, R.drawable.eb, R.drawable.ec));
			list.add(new RatioItem(3, 2, R.drawable.ed, R.drawable.ee));
			list.add(new RatioItem(5, 3, R.drawable.el, R.drawable.em));
			list.add(new RatioItem(4, 5, R.drawable.ej, R.drawable.ek));
			list.add(new RatioItem(5, 4, R.drawable.en, R.drawable.eo));
			list.add(new RatioItem(7, 5, R.drawable.ep, R.drawable.eq));
			return list;
		}

		public static List<RatioItem> createSubsetRatios() {
			List<RatioItem> list = new ArrayList<>();
			list.add(new RatioItem(1, 1, R.drawable.e6, R.drawable.e7));
			list.add(new RatioItem(3, 4, R.drawable.ef, R.drawable.eg));
			list.add(new RatioItem(4, 3, R.drawable.eh, R.drawable.ei));
			list.add(new RatioItem(9, 16, R.drawable.er, R.drawable.es));
			list.add(new RatioItem(16, 9, R.drawable.e_, R.drawable.ea));
			list.add(new RatioItem(16, 10, R.drawable.e8, R.drawable.e9));
			list.add(new RatioItem(21, 9, R.drawable.eb, R.drawable.ec));
			list.add(new RatioItem(3, 2, R.drawable.ed, R.drawable.ee));
			list.add(new RatioItem(5, 3, R.drawable.el, R.drawable.em));
			list.add(new RatioItem(4, 5, R.drawable.ej, R.drawable.ek));
			list.add(new RatioItem(5, 4, R.drawable.en, R.drawable.eo));
			list.add(new RatioItem(7, 5, R.drawable.ep, R.drawable.eq));
			return list;
		}
	}
}
