/*
 * Binds a strip of StickerZip category rows, each with an icon, a name, a lock badge and a red
 * dot. Null rows are built-in entries: position 0 uses fixed string and icon resources, and
 * position 1 shows customLabel with its own icon. The VIP flag is cached at construction and
 * rechecked on every click, and all rows are redrawn when it changed, before the click goes to the
 * listener.
 */
package com.fenmevia.belribex.edit.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.entity.StickerZip;
import com.fenmevia.belribex.util.VipManager;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;

public final class CategoryAdapter2 extends BaseRecyclerAdapter<StickerZip> {

	/**
	 * This row gets the white background, and it starts at the built-in entry that shows
	 * customLabel. Clicks never change it, so the highlight moves only when this field is
	 * reassigned and the rows rebind.
	 */
	public int selectedPosition = 1;
	public String customLabel = "";
	public boolean isVip;
	public Context context;

	public CategoryAdapter2(Context context) {
		super(context);
		this.context = context;
		isVip = VipManager.checkVip(context);
	}

	@Override
	public ItemViewType[] getViewTypes() {
		return new ItemViewType[]{new ItemViewType(0, R.layout.gr)};
	}

	@Override
	public int resolveViewType(int position) {
		return 0;
	}

	@Override
	public void initItemView(View itemView, int viewType) {

	}

	@Override
	public void bindItem(final int position, View itemView, int viewType, final StickerZip item) {
		ImageView ivIcon = itemView.findViewById(R.id.mo);
		TextView tvName = itemView.findViewById(R.id.a47);
		ImageView ivLock = itemView.findViewById(R.id.n6);
		View vRedDot = itemView.findViewById(R.id.ob);

		if (item != null) {
			tvName.setText(item.getName());
			((GlideRequests) Glide.with(itemView)).load(item.getIcon())
					.dontAnimate()
					.placeholder(R.color.bn)
					.into(ivIcon);
			// A null red-dot flag counts as false, so the dot stays hidden.
			vRedDot.setVisibility(item.getHasRedDot() != null && item.getHasRedDot()
					? View.VISIBLE : View.GONE);
		} else {
			vRedDot.setVisibility(View.GONE);

			if (position == 0) {
				tvName.setText(R.string.l4);
				((GlideRequests) Glide.with(itemView)).load(R.drawable.jz).dontAnimate().into(ivIcon);
			} else if (position == 1) {
				tvName.setText(customLabel);
				((GlideRequests) Glide.with(itemView)).load(R.drawable.k1).dontAnimate().into(ivIcon);
			}
		}

		if (selectedPosition == position) {
			itemView.setBackgroundColor(0XFFFFFFFF);
		} else {
			itemView.setBackgroundColor(0XFFF5FAFF);
		}

		// INVISIBLE rather than GONE keeps the badge's space, so the row keeps the same layout
		// whether it is locked or not.
		if (isLocked(item)) {
			ivLock.setVisibility(View.VISIBLE);
		} else {
			ivLock.setVisibility(View.INVISIBLE);
		}
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				com.growingio.android.sdk.b.g.ʻ(this, v);
				// bindItem reads only the cached flag, so rebinding every row here updates the
				// lock badges once the VIP state has changed elsewhere.
				boolean vip = VipManager.checkVip(context);
				if (CategoryAdapter2.this.isVip != vip) {
					CategoryAdapter2.this.isVip = vip;
					CategoryAdapter2.this.notifyDataSetChanged();
				}

				if (listener != null) {
					listener.onItemClick(position, item);
				}
			}
		});
	}

	/**
	 * A row is locked when stype is "2", there is no VIP and isUnlock is "0". Null rows, the
	 * built-in entries, are never locked.
	 */
	private boolean isLocked(StickerZip item) {
		return item != null && item.getStype().equals("2")
				&& !isVip && item.isUnlock.equals("0");
	}

	public OnItemClickListener listener;

	public interface OnItemClickListener {
		void onItemClick(int position, StickerZip sticker);
	}

}
