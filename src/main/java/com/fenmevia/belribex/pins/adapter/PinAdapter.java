/*
 * Shows Challenge posters in a two-column staggered grid, sizing each item from the challenge's
 * own width and height. A loading mask shows download progress, and a download icon marks
 * challenges not yet stored. isDownloaded decides the stored state by looking for the URL's file
 * name in the poster cache directory and comparing that file's MD5 with the expected value. A tap
 * calls onOpen for a downloaded challenge, or onDownload when it is neither downloaded nor
 * downloading; without a listener, taps do nothing.
 */
package com.fenmevia.belribex.pins.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenmevia.belribex.GlideRequests;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.pins.template.Challenge;
import com.fenmevia.belribex.pins.widget.LoadingMask;
import com.fenmevia.belribex.util.CacheDirs;
import com.fenmevia.belribex.util.VipManager;
import com.fenmevia.belribex.widget.RoundFrameLayout;
import com.belribex.commons.util.CryptoUtils;

import java.io.File;
import java.util.List;

public class PinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static String TAG = PinAdapter.class.getSimpleName();

    public OnPinClickListener listener;

    public Context context;
    private List<Challenge> items;
    private int screenWidth;

    public boolean hasPaid;

    public PinAdapter(Context context, List<Challenge> items) {
        super();
        this.context = context;
        this.items = items;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        hasPaid = VipManager.checkVip(context);
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup view, final int position) {
        return new PinHolder(LayoutInflater.from(context)
                .inflate(R.layout.hm, view, false));
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // An out-of-range position or a null challenge leaves the recycled row exactly as it was
        // last bound.
        if (items == null || items.size() <= position) return;
        final Challenge challenge = items.get(position);
        if (challenge == null) return;

        int originWidth = challenge.getWidth();
        int originHeight = challenge.getHeight();

        // Height follows the aspect ratio. On a 1080 px screen at density 3, padding is 15, width
        // is 540 - 15 = 525, and a 600x900 challenge (ratio 1.5) gets height (int)787.5 - 15 =
        // 772.
        float ratio = (float) originHeight / originWidth;
        int padding = (int) (5 * context.getResources().getDisplayMetrics().density + 0.5f);
        int width = screenWidth / 2 - padding;
        int height = (int) (width * ratio) - padding;

        // The container, rounded frame and image all receive the same size; the casts assume the
        // container sits in a staggered grid and the other two views sit in FrameLayouts.
        StaggeredGridLayoutManager.LayoutParams containerParams = (StaggeredGridLayoutManager.LayoutParams) ((PinHolder) holder).container.getLayoutParams();
        containerParams.width = width;
        containerParams.height = height;
        ((PinHolder) holder).container.setLayoutParams(containerParams);

        FrameLayout.LayoutParams paramsFrame = (FrameLayout.LayoutParams) ((PinHolder) holder).imageFrame.getLayoutParams();
        paramsFrame.width = width;
        paramsFrame.height = height;
        ((PinHolder) holder).imageFrame.setLayoutParams(paramsFrame);

        FrameLayout.LayoutParams paramsImage = (FrameLayout.LayoutParams) ((PinHolder) holder).image.getLayoutParams();
        paramsImage.width = width;
        paramsImage.height = height;
        ((PinHolder) holder).image.setLayoutParams(paramsImage);

        FrameLayout.LayoutParams paramsDownload = (FrameLayout.LayoutParams) ((PinHolder) holder).downloadIcon.getLayoutParams();
        // Margins measured back from the item's width and height, 39.5 dp and 40 dp, pin the
        // download icon near the bottom-right corner.
        paramsDownload.leftMargin = width - (int) (39.5f * context.getResources().getDisplayMetrics().density + 0.5f);
        paramsDownload.topMargin = height - (int) (40f * context.getResources().getDisplayMetrics().density + 0.5f);
        ((PinHolder) holder).downloadIcon.setLayoutParams(paramsDownload);

        String image = challenge.getImage();
        if (image != null) {
            ((GlideRequests) Glide.with(context)).load(image).dontAnimate().centerCrop()
                    .placeholder(new ColorDrawable(0xffdae4f2))
                    .into(((PinHolder) holder).image);
        } else {
            // Any pending Glide load is cleared first, so a recycled row cannot later receive the
            // previous item's image over the placeholder colour.
            Glide.with(context).clear(((PinHolder) holder).image);
            ((PinHolder) holder).image.setImageDrawable(new ColorDrawable(0xffdae4f2));
        }

        int progress = challenge.getProgress();
        // Below 100 the mask shows the progress value; at 100 or more it is hidden.
        if (progress < 100) {
            ((PinHolder) holder).progressMask.setVisibility(View.VISIBLE);
            ((PinHolder) holder).progressMask.setProgress(progress);
        } else {
            ((PinHolder) holder).progressMask.setVisibility(View.GONE);
        }

        // When the challenge is not downloading, the mask is hidden whatever the progress is; the
        // download icon is updated only on this path.
        if (!challenge.isDownloading()) {
            ((PinHolder) holder).progressMask.setVisibility(View.GONE);
            // 如果已下载就显示打开
            boolean isDownloaded = isDownloaded(challenge);
            if (isDownloaded) {
                ((PinHolder) holder).downloadIcon.setVisibility(View.GONE);
            } else {
                ((PinHolder) holder).downloadIcon.setVisibility(View.VISIBLE);
            }
        }

        ((PinHolder) holder).image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
                if (listener != null) {
                    // The stored state is checked again on every tap, so a file finished after
                    // binding opens without a rebind, and a tap during a download does nothing.
                    if (isDownloaded(challenge)) {
                        listener.onOpen(challenge);
                    } else {
                        if(!challenge.isDownloading()){
                            listener.onDownload(challenge);
                        }
                    }
                }

            }
        });
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    final class PinHolder extends RecyclerView.ViewHolder {
        FrameLayout container;
        RoundFrameLayout imageFrame;
        ImageView image;
        ImageView downloadIcon;
        LoadingMask progressMask;

        PinHolder(final View view) {
            super(view);
            this.container = (FrameLayout) view.findViewById(R.id.qj);
            this.imageFrame = (RoundFrameLayout) view.findViewById(R.id.pi);
            this.image = (ImageView) view.findViewById(R.id.nn);
            this.downloadIcon = (ImageView) view.findViewById(R.id.m_);
            this.progressMask = (LoadingMask) view.findViewById(R.id.ri);
        }
    }

    public interface OnPinClickListener {
        public void onOpen(Challenge challenge);

        public void onDownload(Challenge challenge);
    }

    /**
     * The file name is taken from the last slash onward, slash included, so it is appended
     * straight to the directory path; a URL ending in /b.zip maps to the poster directory plus
     * /b.zip. A URL with no slash, or with its only slash at index 0, returns false. So does a
     * failure to create the missing directory. A match requires an exact, case-sensitive string
     * equality of the MD5 values.
     */
    private boolean isDownloaded(Challenge challenge) {
        boolean downloaded = false;
        String url = challenge.getUrl();
        String md5 = challenge.getMd5();

        if (url == null || md5 == null) {
            return downloaded;
        }
        int start = url.lastIndexOf("/");
        if (start <= 0 || start >= url.length()) {
            return downloaded;
        }

        String fileName = url.substring(start, url.length());
        String targetDirPath = CacheDirs.posterDir(context).getAbsolutePath();
        File targetDir = new File(targetDirPath);
        if (!targetDir.exists()) {
            boolean result = targetDir.mkdirs();
            if (!result) {
                return downloaded;
            }
        }
        String filePath = targetDirPath + fileName;
        File file = new File(filePath);

        if (file.exists()) {
            String fileMd5 = CryptoUtils.md5File(file);
            if (fileMd5 != null && fileMd5.equals(md5)) {
                downloaded = true;
            }
        }

        return downloaded;
    }
}
