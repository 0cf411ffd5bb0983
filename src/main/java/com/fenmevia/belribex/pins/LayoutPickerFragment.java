/*
 * Shows a horizontal strip of collage layouts for the current set of photos and reports the user's
 * pick to a listener. On creation, onViewClick binds the views and measures the screen, then
 * initView builds the adapter, reads the arguments and starts loading. LayoutLoadTask reads the
 * layout JSON asset for the photo count and decodes the photos in the background, keeping them in
 * fields that onPostExecute hands to the adapter before it selects the requested layout. A ratio
 * button cycles through four aspect ratios and sends each one to both the adapter and the
 * listener.
 */
package com.fenmevia.belribex.pins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.VipIntroductionActivity;
import com.fenmevia.belribex.base.BaseFragment;
import com.fenmevia.belribex.pins.adapter.CollageAdapter;
import com.fenmevia.belribex.pins.template2.CanvasTemplate;
import com.fenmevia.belribex.util.VipManager;
import com.fenmevia.belribex.widget.SpaceItemDecoration;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.base.BaseActivity;
import com.belribex.commons.util.DrawableBuilder;
import com.belribex.io.AssetUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class LayoutPickerFragment extends BaseFragment {
    /**
     * Set from outside the class and may be null, so each callback below checks it first.
     */
    LayoutSelectListener listener;

    /**
     * 拼图布局项目集合
     */
    private List<CanvasTemplate> layoutItems;

    /**
     * 默认布局项目
     */
    private CanvasTemplate defaultItem;

    /**
     * Photo file paths from the arguments; their count picks the layout asset and caps loading at
     * nine.
     */
    private ArrayList<String> photoPaths;

    /**
     * Decoded in the background task and handed to the adapter once loading finishes.
     */
    private List<Bitmap> bitmaps;

    private RecyclerView recyclerView;
    CollageAdapter adapter;
    private int screenWidth;
    private int screenHeight;
    /**
     * Read from the arguments, though onPostExecute works from its own local flag of the same
     * name.
     */
    private boolean isFree = false;
    private ImageView ratioView;
    /**
     * Index into ratios, kept within 0 to 3 by the ratio button's click handler.
     */
    private int ratioIndex = 0;
    /**
     * Aspect ratios in cycle order: square, 0.75, about 1.78 and 0.5625; updateRatioIcon matches
     * each index to an icon.
     */
    private Float[] ratios = new Float[]{1f, 3f / 4f, 16f / 9f,9f/16f};

    /**
     * Zero-based index of the layout to select once loading ends; listeners receive it plus one.
     */
    private int layoutPos = 0;

    /**
     * Packs the arguments under the keys that initView reads back.
     */
    public static LayoutPickerFragment newInstance(ArrayList<String> photoPaths,
                                                   int layoutPos, boolean isFree) {
        LayoutPickerFragment fragment = new LayoutPickerFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("photoListPath", photoPaths);
        bundle.putInt("layoutPos", layoutPos);
        bundle.putBoolean("isFree", isFree);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onViewClick must run before initView, because initView uses recyclerView, ratioView and
        // screenWidth, which onViewClick sets.
        View rootView = inflater.inflate(R.layout.dk, container, false);
        onViewClick(rootView);
        initView();
        return rootView;
    }

    @Override
    public final void onViewClick(View rootView) {
        initScreenSize();
        ratioView = (ImageView) rootView.findViewById(R.id.j2);
        DrawableBuilder builder = new DrawableBuilder();
        builder.solidColor = ContextCompat.getColor(getActivity(), R.color.cx);
        builder.gradientColors = null;
        // Converts 3.8 dp to pixels, rounded: at density 2.0 this is 3.8 × 2 + 0.5 = 8.1, cast to
        // 8 px.
        builder.cornerRadius = (int) (3.8f * getActivity().getResources().getDisplayMetrics().density + 0.5f);
        GradientDrawable background = builder.build();
        // setBackground only exists from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            ratioView.setBackground(background);
        } else {
            ratioView.setBackgroundDrawable(background);
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.u4);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(null);
        int spacing = getResources().getDimensionPixelSize(R.dimen.dz);
        // An index of -1 appends the spacing decoration after any that are already added.
        recyclerView.addItemDecoration(new SpaceItemDecoration(spacing, 0), -1);
    }

    private void initScreenSize() {
        WindowManager wm = (WindowManager) getActivity().
                getSystemService(Context.WINDOW_SERVICE);
        try {
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
    }


    @Override
    public final void initView() {
        // The second argument is a fifth of the screen width, so a 1080 px wide screen gives 216.
        adapter = new CollageAdapter(getActivity(),
                screenWidth / 5);
        recyclerView.setAdapter(adapter);
        adapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Refreshes the adapter's premium flag before the lock check, redrawing every row
                // if it changed, so the check sees the current VIP state.
                boolean isVip = VipManager.checkVip(adapter.context);
                if (adapter.premium != isVip) {
                    adapter.premium = isVip;
                    adapter.notifyDataSetChanged();
                }
                // A locked layout opens the VIP introduction for a non-premium user; otherwise the
                // layout is selected.
                if (((CanvasTemplate) adapter.items.get(position)).getLock() != 0 && !adapter.premium) {
                    Activity activity = getActivity();
                    activity.startActivity(new Intent(activity, VipIntroductionActivity.class));
                    BaseActivity.pushVertical(activity, true);
                } else {
                    if (listener != null) {
                        // Listeners get a one-based position, plus whether the layout's freedom
                        // value is 1.
                        listener.onItemSelected(layoutItems.get(position), position + 1,
                                layoutItems.get(position).getFreedom() == 1);
                    }
                    if (adapter != null) {
                        // Only the old and new rows are redrawn; -1 means nothing was selected
                        // before.
                        int old = adapter.selectedPosition;
                        adapter.selectedPosition = position;
                        if (old != position) {
                            if (old != -1) {
                                adapter.notifyItemChanged(old);
                            }
                            adapter.notifyItemChanged(position);
                        }
                    }
                }
            }
        };
        isFree = getArguments().getBoolean("isFree", false);
        layoutPos = getArguments().getInt("layoutPos", 0);
        photoPaths = getArguments().getStringArrayList("photoListPath");
        ratioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ratioIndex++;
                // Wraps after the last ratio: index 3 becomes 4 and resets to 0.
                if (ratioIndex > 3) {
                    ratioIndex = 0;
                }
                updateRatioIcon(ratioIndex);
                if (adapter != null) {
                    adapter.scale = ratios[ratioIndex];
                    adapter.notifyDataSetChanged();
                }
                if (listener != null) {
                    listener.onRatioChanged(ratios[ratioIndex]);
                }
            }
        });
        updateRatioIcon(ratioIndex);
        loadLayouts();
    }

    /**
     * Any index outside 0 to 3 leaves the icon unchanged.
     */
    private void updateRatioIcon(int index) {
        switch (index) {
            case 0:
                ratioView.setImageResource(R.drawable.se);
                break;
            case 1:
                ratioView.setImageResource(R.drawable.sg);
                break;
            case 2:
                ratioView.setImageResource(R.drawable.sf);
                break;
            case 3:
                ratioView.setImageResource(R.drawable.sh);
                break;
        }
    }

    private void loadLayouts() {
        // With no photos or more than nine, nothing loads and no loading indicator is shown.
        if (photoPaths != null && photoPaths.size() <= 9) {
            showLoading();
            // For example, three photos give "layout_3", which loadLayoutItems reads from the
            // asset "layout/layout_3".
            String assetPath = "layout_" + photoPaths.size();
            LayoutLoadTask layoutLoadTask = new LayoutLoadTask();
            layoutLoadTask.execute(assetPath);
        }
    }

    /**
     * doInBackground fills layoutItems, defaultItem and bitmaps off the main thread, and
     * onPostExecute reads them back on the main thread.
     */
    final class LayoutLoadTask extends AsyncTask<Object, Object, String> {
        @Override
        protected final String doInBackground(Object... dirs) {
            if (getActivity() != null) {
                layoutItems = new ArrayList<>();
                List<CanvasTemplate> models = loadLayoutItems((String) dirs[0]);
                // A missing or empty asset gives null, and layoutItems is then reset to null so
                // onPostExecute skips the adapter update.
                if (models == null) {
                    layoutItems = null;
                    return null;
                }
                // The first layout whose freedom value is 0 becomes the default shown before a
                // free layout.
                for (CanvasTemplate c : models) {
                    if (c.getFreedom() == 0) {
                        defaultItem = c;
                        break;
                    }
                }
                for (CanvasTemplate template : models) {
                    layoutItems.add(template);
                }
                // Photos are decoded at the screen width, here in the background with the layouts.
                bitmaps = CollageAdapter.loadBitmaps(photoPaths, screenWidth);
            }
            return null;
        }

        @Override
        protected final void onPostExecute(final String success) {
            super.onPostExecute(success);
            if (getActivity() != null) {
                // This local flag hides the field and depends only on the requested layout's
                // freedom value.
                boolean isFree = layoutItems != null && layoutItems.get(layoutPos).getFreedom() == 1;
                // For a free layout, the loading indicator stays up until the delayed selection
                // below.
                if (!isFree) {
                    dismissLoading();
                }
                if (layoutItems != null) {
                    int old = adapter.selectedPosition;
                    int pos = (layoutPos);
                    adapter.selectedPosition = pos;
                    if (old != pos) {
                        if (old != -1) {
                            adapter.notifyItemChanged(old);
                        }
                        adapter.notifyItemChanged(pos);
                    }
                    // The adapter gets a fresh view cache and the new bitmaps before its items are
                    // replaced.
                    adapter.viewCache = new LinkedHashMap<>();
                    adapter.bitmaps = bitmaps;
                    adapter.setItems(layoutItems, true);
                    if (listener != null) {
                        if (!isFree) {

                            listener.onItemSelected(layoutItems.get(layoutPos), layoutPos + 1,
                                    layoutItems.get(layoutPos).getFreedom() == 1);
                        } else {
                            // Select the default layout first, then the requested one after a short delay
                            listener.onItemSelected(defaultItem, 1, defaultItem.getFreedom() == 1);
                            // The Handler is created here, in onPostExecute on the main thread, so
                            // the delayed run also happens on that thread, 500 ms later.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    listener.onItemSelected(layoutItems.get(layoutPos), layoutPos + 1,
                                            layoutItems.get(layoutPos).getFreedom() == 1);
                                }
                            }, 500);
                        }
                    }
                }
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * If the asset can't be read, the JSON stays empty, for which Gson returns null.
     */
    private List<CanvasTemplate> loadLayoutItems(String assetDir) {
        byte[] bs = AssetUtils.readBytes(getActivity(), "layout/" + assetDir);
        String json = "";
        if (bs != null) {
            // Decoded with the platform default charset.
            json = new String(bs);
        }
        Gson gson = new Gson();
        return gson.fromJson(json, new LayoutListTypeToken().getType());
    }
    @Override
    public void onLocaleChanged(Locale locale) {
        // Only passes the change on; the fragment reloads nothing itself.
        super.onLocaleChanged(locale);
    }
    /**
     * Implemented by the host to receive layout picks, with one-based positions, and ratio changes
     * from the picker.
     */
    public interface LayoutSelectListener {
        void onItemSelected(CanvasTemplate info, int position, boolean isFree);
        void onRatioChanged(float newRatio);
    }
}
