/*
 * Fills a grid of PhotoProduct covers, each cell a third of the screen width after a fixed margin,
 * with a rounded backdrop and an optional lock badge. A click first refreshes the cached VIP flag,
 * then sends locked products to onLockedItemClick and the rest to onItemClick. showLockHint hides
 * every badge but does not change which callback a click reaches.
 */
package com.fenmevia.belribex.edit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.entity.PhotoProduct;
import com.fenmevia.belribex.util.VipManager;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.util.DrawableBuilder;

public final class PhotoAdapter extends BaseRecyclerAdapter<PhotoProduct> {

	private int mode = 0;
	public boolean showLockHint = false;
	/**
	 * These are cell sizes in pixels: the width is (screen width − 138dp) / 3 and the height is
	 * 2dp less. For a 1080px screen at density 3, 138dp rounds to 414px, so the width is (1080 −
	 * 414) / 3 = 222 and the height is 222 − 6 = 216.
	 */
	private int itemWidth, itemHeight;
	public boolean isVip;
	public Context context;

	public PhotoAdapter(Context context) {
		super(context);
		this.context = context;
		itemWidth = (int) ((context.getResources().getDisplayMetrics().widthPixels - (int) (138 * context.getResources().getDisplayMetrics().density + 0.5f)) / 3.0f);
		itemHeight = itemWidth - (int) (2 * context.getResources().getDisplayMetrics().density + 0.5f);
		isVip = VipManager.checkVip(context);
	}

	@Override
	public ItemViewType[] getViewTypes() {
		return new ItemViewType[]{new ItemViewType(0, R.layout.gq)};
	}

	@Override
	public int resolveViewType(int position) {
		return 0;
	}

	@Override
	public void initItemView(View itemView, int viewType) {

	}

	@Override
	public void bindItem(int position, View itemView, int viewType, PhotoProduct item) {
		View root = itemView.findViewById(R.id.ds);
		ImageView ivCover = itemView.findViewById(R.id.o4);
		ImageView ivLock = itemView.findViewById(R.id.n6);

		// A new backdrop drawable is built on each bind. The 8dp corner radius rounds to whole
		// pixels, so at density 3 it is 24.5, which truncates to 24.
		DrawableBuilder builder = new DrawableBuilder();
		builder.cornerRadius = (int) (context.getResources().getDisplayMetrics().density * 8.0F + 0.5F);
		builder.solidColor = Color.parseColor("#FFF2F4F7");
		builder.gradientColors = null;
		GradientDrawable background = builder.build();
		// setBackground exists only from API 16, so older releases use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			root.setBackground(background);
		} else {
			root.setBackgroundDrawable(background);
		}

		// The cast requires the RecyclerView to use a GridLayoutManager; any other layout manager
		// throws ClassCastException here.
		GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
		lp.width = itemWidth;
		lp.height = itemHeight;
		if (item != null) {
			// The thumbnail is preferred, and the full photo path is loaded only when no thumbnail
			// is set.
			if (item.getThumb() != null) {
				((GlideRequests) Glide.with(itemView)).load(item.getThumb()).into(ivCover);
			} else {
				((GlideRequests) Glide.with(itemView)).load(item.getPhotoPath()).into(ivCover);
			}
		} else {
			((GlideRequests) Glide.with(itemView)).load("").into(ivCover);
		}

		if (!showLockHint && isLocked(item)) {
			ivLock.setVisibility(View.VISIBLE);
		} else {
			ivLock.setVisibility(View.INVISIBLE);
		}
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				com.growingio.android.sdk.b.g.ʻ(this, v);
				boolean vip = VipManager.checkVip(context);
				if (PhotoAdapter.this.isVip != vip) {
					PhotoAdapter.this.isVip = vip;
					PhotoAdapter.this.notifyDataSetChanged();
				}

				// This uses the isVip value refreshed just above, so a product opened up by VIP
				// goes to onItemClick on the same tap.
				if (isLocked(item)) {
					if (listener != null) {
						listener.onLockedItemClick(item);
					}
				} else {
					if (listener != null) {
						listener.onItemClick(item);
					}
				}
			}
		});
	}

	/**
	 * The check is null-safe: a null item, stype or isUnlock counts as unlocked.
	 */
	boolean isLocked(PhotoProduct item) {
		return item != null && item.getStype() != null && item.getStype().equals("2")
				&& !isVip && item.getIsUnlock() != null && item.getIsUnlock().equals("0");
	}

	public OnSelectListener listener;

	public interface OnSelectListener {
		void onItemClick(PhotoProduct sticker);

		void onLockedItemClick(PhotoProduct photo);
	}

}
