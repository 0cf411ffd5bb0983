/*
 * Binds WorkBean entries into a staggered grid as feed cards plus one footer row, chosen per item
 * by its scale text. Each card's height is worked out from the item's scale ratio plus a fixed
 * text area, so the grid can size the cell before the image arrives. Items with an empty tid
 * render as placeholder cards with no image, avatar or like control. A like tap flips the bean's
 * flag in place, adjusts its count text, rebinds that row and reports to OnFeedActionListener,
 * which also receives card taps.
 */
package com.fenmevia.belribex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.entity.Topic;
import com.fenmevia.belribex.entity.WorkBean;
import com.fenmevia.belribex.util.ImageUtils;
import com.fenmevia.belribex.util.LoginClickListener;
import com.fenmevia.belribex.util.MarkerTwo;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.commons.util.DrawableBuilder;

import java.util.List;
import java.util.Locale;

public final class FeedAdapter extends BaseRecyclerAdapter<WorkBean> {


    /**
     * Pixel radius for the bottom block's corners, 3 dp from the constructor; at density 3 that is
     * 3*3+0.5 = 9.5, truncated to 9.
     */
    private int cornerRadius;
    /**
     * 14 dp in pixels, taken off the screen width before it is halved into a column width.
     */
    private int horizontalPadding;
    private Activity activity;
    /**
     * Receives card taps and like changes; it may stay null, since each call site checks it first.
     */
    public FeedAdapter.OnFeedActionListener listener;
    /**
     * Read once in the constructor, so later size or rotation changes are not reflected here.
     */
    private int screenWidth;
    public MarkerTwo helper;

    public FeedAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        screenWidth = point.x;
        // Adding 0.5 before the int cast rounds to the nearest pixel: density 2.75 gives 38.5 +
        // 0.5 = 39.0, so 39 px.
        horizontalPadding = (int) (activity.getResources().getDisplayMetrics().density * 14 + 0.5f);
        cornerRadius = (int) (activity.getResources().getDisplayMetrics().density * 3 + 0.5f);
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{new ItemViewType(0, R.layout.ik), new ItemViewType(1, R.layout.il)
        };
    }

    @Override
    public final int resolveViewType(final int position) {
        WorkBean work = items.get(position);
        // Only an item whose scale text is exactly "footer" gets the footer layout (type 1); null
        // items and any other scale use the card layout (type 0).
        return (work != null) && work.getScale() != null && work.getScale().equals("footer") ? 1 : 0;
    }

    @Override
    public final void initItemView(final View itemView, final int viewType) {

    }

    @Override
    public final void bindItem(final int position, final View itemView, final int viewType,
                                  final WorkBean item) {
        bindFeedItem(position, itemView, viewType, item);
    }

    private void bindFeedItem(final int position, View itemView, int viewType, final WorkBean item) {
        // Returns before touching the view, so a null bean leaves the recycled view showing its
        // previous content.
        if (item == null) {
            return;
        }
        // The cast needs a RecyclerView using StaggeredGridLayoutManager; any other layout manager
        // makes it throw ClassCastException.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        switch (viewType) {
            case 0:
                layoutParams.setFullSpan(false);
                // An empty or null tid turns the whole card into a placeholder.
                boolean showPlaceHolder = TextUtils.isEmpty(item.getTid());
                StringBuilder builder = new StringBuilder();
                String desc = item.getDesc();
                List<Topic> topicList = item.getTopicList();
                // Topic names become "#name " prefixes ahead of the description, skipping any
                // already written in it as "#name"; topics A and B with desc "hi #B" give "#A hi
                // #B".
                if (topicList != null && !topicList.isEmpty()) {
                    for (Topic topic : topicList) {
                        if (!TextUtils.isEmpty(topic.getTopicName())) {
                            if (!desc.contains(("#") + topic.getTopicName())) {//去通desc相同的话 不通
                                builder.append(("#") + topic.getTopicName()).append(" ");
                            }
                        }
                    }
                }
                final String displayText = builder.append(desc).toString();
                View topLayout = ViewFinder.findOrCacheView(itemView, R.id.v2);
                ViewGroup.LayoutParams params = topLayout.getLayoutParams();
                // Column width is half of the screen minus the padding: 1080 px at density 3 gives
                // padding 42 and width (1080-42)/2 = 519.
                params.width = (screenWidth - horizontalPadding) / 2;
                float scale = 1f;
                // Scale is read as width over height; a null or unparsable value keeps 1, giving a
                // square image area.
                try {
                    String s = item.getScale();
                    if (s != null) {
                        scale = Float.parseFloat(s);
                    }
                } catch (Exception e) {
                }
                // The text area is 83 dp, minus 43 dp when there is no text; at density 3 that is
                // 249 px, or 249-129 = 120 px.
                float descHeight = (int) (activity.getResources().getDisplayMetrics().density * 83 + 0.5f);
                if (TextUtils.isEmpty(displayText)) {
                    descHeight -= (int) (activity.getResources().getDisplayMetrics().density * 43 + 0.5f);
                }
                float imageWidth = params.width;
                float imageHeight = imageWidth / scale;
                float totalHeight = imageHeight + descHeight;
                // Example: width 519 and scale "0.75" give 519/0.75 = 692 image px plus 249 text
                // px, a 941 px tall card.
                params.height = (int) totalHeight;

                // The listener receives the position captured at bind time, not one looked up at
                // click time.
                topLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View v) {
                        com.growingio.android.sdk.b.g.ʻ(this, v);
                        if (listener != null) {
                            listener.onItemClick(position);
                        }
                    }
                });

                View imageLayout = ViewFinder.findOrCacheView(itemView, R.id.o0);
                if (showPlaceHolder) {
                    imageLayout.setBackgroundResource(0);
                } else {
                    imageLayout.setBackgroundResource(R.drawable.sd);
                }
                ImageView imageView = (ImageView) ViewFinder.findOrCacheView(itemView, R.id.np);
                // The thumb URL is stored as the image layout's tag, so a rebind with the same
                // thumb, as after a like tap, skips a new Glide load; the tag is set for
                // placeholders too, so the next real item is compared against it.
                if (showPlaceHolder) {
                    imageView.setImageResource(0);
                } else if (imageLayout.getTag() == null || !imageLayout.getTag().equals(item.getThumb())) {
                    ((GlideRequests) Glide.with(activity)).load(item.getThumb()).centerCrop().skipMemoryCache(false)
                            .dontAnimate().into(imageView);
                }
                imageLayout.setTag(item.getThumb());
                View bottomLayout = ViewFinder.findOrCacheView(itemView, R.id.a6z);
                // Placeholder cards get a light grey fill and real cards opaque white, applied to
                // the bottom block.
                int backColor = showPlaceHolder ? 0xFFF2F4F7 : 0xFFFFFFFF;
                DrawableBuilder cardBuilder = new DrawableBuilder();
                cardBuilder.solidColor = backColor;
                cardBuilder.gradientColors = null;
                GradientDrawable cardDrawable = cardBuilder.cornerRadii(activity, new float[]{0, 0, 0, 0,
                        cornerRadius, cornerRadius, cornerRadius, cornerRadius}).build();
                // View.setBackground exists from API 16 (Jelly Bean); older devices fall back to
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    bottomLayout.setBackground(cardDrawable);
                } else {
                    bottomLayout.setBackgroundDrawable(cardDrawable);
                }
                TextView descText = (TextView) ViewFinder.findOrCacheView(itemView, R.id.a32);
                // Placeholders show no text, but visibility below still follows displayText, so a
                // placeholder with topics or a description keeps the empty view and the full 83 dp
                // height.
                if (showPlaceHolder) {
                    descText.setText("");
                } else {
                    descText.setText(displayText);
                }
                if (TextUtils.isEmpty(displayText)) {
                    descText.setVisibility(View.GONE);
                } else {
                    descText.setVisibility(View.VISIBLE);
                }
                View profileView = ViewFinder.findOrCacheView(itemView, R.id.p9);
                if (showPlaceHolder) {
                    // INVISIBLE, unlike GONE, keeps the avatar's space in the layout.
                    profileView.setVisibility(View.INVISIBLE);
                } else {
                    profileView.setVisibility(View.VISIBLE);
                    ImageUtils.bindProfileItem(profileView, item.getUAvatar(), item.getDecoration(), item
                            .getTag(), ImageUtils.TYPE_FIRST, item.getUid(), activity);
                }
                // Whatever bindProfileItem set, the avatar stops consuming clicks once bound.
                profileView.setClickable(false);
                View likeLayout = ViewFinder.findOrCacheView(itemView, R.id.r8);
                TextView likeCountText = (TextView) ViewFinder.findOrCacheView(itemView, R.id.a3v);
                ImageView likeImageView = (ImageView) ViewFinder.findOrCacheView(itemView, R.id.n4);
                if (showPlaceHolder) {
                    likeLayout.setVisibility(View.INVISIBLE);
                } else {
                    likeLayout.setVisibility(View.VISIBLE);
                    // isLike is an int flag: 1 means liked, any other value means not liked.
                    if (item.isLike() == 1) {
                        likeImageView.setImageResource(R.drawable.n0);
                    } else {
                        likeImageView.setImageResource(R.drawable.mz);
                    }
                    String countNumber = formatLikeCount(item);
                    likeCountText.setText(countNumber);
                    // The handler changes the bean itself, so the adapter's list holds the new
                    // like state after the tap.
                    likeLayout.setOnClickListener(new LoginClickListener(activity) {
                        @Override
                        public final void onClickAllowed() {
                            if (item.isLike() == 1) {
                                item.setLike(0);
                            } else {
                                item.setLike(1);
                            }
                            // The count changes before the rebind so formatLikeCount shows the new
                            // number.
                            updateLikeCount(item, item.isLike() == 1);
                            // Rebinding this one row rereads isLike and the count; the unchanged
                            // thumb tag keeps the image from reloading.
                            notifyItemRangeChanged(position, 1);
                            if (listener != null) {
                                // The listener gets the state after the toggle, not the one before
                                // it.
                                listener.onLikeChanged(item.getTid(), item.isLike() == 1, position);
                            }
                        }
                    });
                }
                if (helper != null) {
                }
                break;
            case 1:
                // The footer spans every column of the staggered grid.
                layoutParams.setFullSpan(true);
                TextView footerTextView = (TextView) ViewFinder.findOrCacheView(itemView, R.id.a3h);
                // More than one item means the footer follows real content; a footer alone gets a
                // 17 dp top margin and the other string.
                if (items.size() > 1) {
                    FrameLayout.LayoutParams footerParams = (FrameLayout.LayoutParams) footerTextView.getLayoutParams();
                    footerParams.topMargin = 0;
                    footerTextView.setText(R.string.po);
                } else {
                    FrameLayout.LayoutParams footerParams = (FrameLayout.LayoutParams) footerTextView.getLayoutParams();
                    footerParams.topMargin = (int) (activity.getResources().getDisplayMetrics().density * 17 + 0.5f);
                    footerTextView.setText(R.string.pn);
                }
                break;
        }

    }

    /**
     * A null or non-numeric count counts as 0; liking adds one and unliking subtracts one but
     * never below 0, so "5" becomes "6" on like and "0" stays "0" on unlike.
     */
    static void updateLikeCount(WorkBean item, boolean like) {
        int likeCount = 0;
        String likeCountString = item.getLikeCount();
        try {
            likeCount = Integer.parseInt(likeCountString);
        } catch (Exception e) {
        }
        if (like) {
            likeCount += 1;
        } else if (likeCount > 0) {
            likeCount -= 1;
        }
        item.setLikeCount(String.valueOf(likeCount));
    }

    /**
     * Counts of 1,000,000 and up show "100+万"; from 10,000 they show tens of thousands with one
     * decimal, so 15000 gives "1.5万" and 99999 rounds to "10.0万"; smaller or unparsable counts
     * print as plain integers, unparsable ones as "0". The default locale picks the decimal
     * separator.
     */
    private static String formatLikeCount(WorkBean item) {
        String likeCountString = item.getLikeCount();
        int likeCount = 0;
        try {
            likeCount = Integer.parseInt(likeCountString);
        } catch (Exception e) {
        }
        if (likeCount >= 1000000) {
            return "100+万";
        } else if (likeCount >= 10000) {
            return String.format(Locale.getDefault(), "%.1f", likeCount / 10000f) + "万";
        } else {
            return String.valueOf(likeCount);
        }
    }
    /**
     * Callbacks for a like toggle (tid, new state, row) and for a card tap (row).
     */
    public interface OnFeedActionListener {
        void onLikeChanged(String tid, boolean like, int likePosition);

        void onItemClick(int position);
    }
}
