package com.fenmevia.belribex.pins;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.b.g;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.VipIntroductionActivity;
import com.fenmevia.belribex.base.BaseFragment;
import com.fenmevia.belribex.CutpasteActivity;

import com.fenmevia.belribex.fragment.RecordFragment;
import com.fenmevia.belribex.pins.adapter.CollageAdapter;
import com.fenmevia.belribex.pins.adapter.CollectionAdapter;
import com.fenmevia.belribex.pins.adapter.ImageSelectAdapter;
import com.fenmevia.belribex.pins.adapter.PhotoPickAdapter;
import com.fenmevia.belribex.pins.render.RecyclerCenterHelper;
import com.fenmevia.belribex.pins.template.Challenge;
import com.fenmevia.belribex.pins.template2.CanvasTemplate;
import com.fenmevia.belribex.pins.text.StyleHolder;
import com.fenmevia.belribex.pins.widget.ListDividerDecoration;
import com.fenmevia.belribex.util.CacheDirs;
import com.fenmevia.belribex.util.PermissionPrefs;
import com.fenmevia.belribex.util.VipManager;
import com.fenmevia.belribex.widget.GridSpacingItemDecoration;
import com.fenmevia.belribex.widget.PermissionDialog;
import com.fenmevia.belribex.widget.SpaceItemDecoration;
import com.belribex.chunk.AssetDecryptor;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.base.BaseActivity;
import com.belribex.commons.base.PermissionHelper;
import com.belribex.commons.model.Album;
import com.belribex.commons.model.Photo;
import com.belribex.commons.util.CryptoUtils;
import com.belribex.commons.util.DrawableBuilder;
import com.belribex.commons.util.ImageValidator;
import com.belribex.commons.util.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PinsFragment extends BaseFragment
implements View.OnClickListener {

    private static final String LOG_TAG = PinsFragment.class.getSimpleName();

    public interface PathCallback {
        void onPathPicked(String targetPath);
    }

    private ImageSelectAdapter selectedAdapter;
    private List<CanvasTemplate> layouts;
    private Challenge challenge;
    private String challengeLocalPath; // will be null if there's no local file
    /**
     * When this is non-null, each pick is passed here instead of being added to the selection.
     */
    public PathCallback pathCallback;

    FrameLayout container;
    RecyclerView photoList;
    TextView hintText;
    Button confirmButton;
    public ImageView previewImage;
    RecyclerView selectedList;
    CollageAdapter layoutAdapter;
    RecyclerView albumList;
    TextView title;
    ImageView arrowIcon;
    TextView actionText;
    RecordFragment pictureFragment;
    private PhotoPickAdapter photoAdapter;
    private CollectionAdapter albumAdapter;
    /**
     * Insertion order is pick order, so paths and bitmaps handed on keep the order in which photos
     * were chosen. Values may be null.
     */
    public LinkedHashMap<Photo, Bitmap> selectedPhotos;

    public static PinsFragment newInstance(String challengeId, ArrayList<String> selectedPhotos, int selectedLayoutIndex) {
        PinsFragment fragment = new PinsFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString("challengeId", challengeId);
        mBundle.putStringArrayList("selectedPhotos", selectedPhotos);
        mBundle.putInt("selectedLayoutIndex", selectedLayoutIndex);
        fragment.setArguments(mBundle);
        return fragment;
    }

    private int tempPhotoId = -1;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                                   final ViewGroup container,
                                   final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f5, container, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This is the stride of one layout thumbnail, item width plus gap (for example, 60 + 8 =
        // 68 px). It is used together with itemSpacing to centre initialLayoutIndex.
        gridSpacing = getResources().getDimensionPixelSize(R.dimen.eb) // item width
                + getResources().getDimensionPixelOffset(R.dimen.e0); // spacing

        itemSpacing = getResources().getDimensionPixelSize(R.dimen.ea);
        // This is 0 without arguments. Bundle.getInt also returns 0 when the key is missing.
        initialLayoutIndex = getArguments() == null ? 0 : getArguments().getInt("selectedLayoutIndex");

        // This binds every view and builds the adapters for the current mode. It must run before
        // the layoutAdapter check and updateHintLayout, which both use those fields.
        onViewClick(view);

        if (layoutAdapter != null) {
            layoutAdapter.onItemClickListener = new LayoutItemClickListener();
        }

        requestStoragePermission();

        updateHintLayout();
        // Registration here is paired with the unregister call in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private int screenWidth6;
    private int screenHeight6;

    /**
     * The width stored here is the decode target size for every selected bitmap. If the display
     * query throws, the resource display metrics are used instead.
     */
    private void measureScreen(final Context context) {

        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            screenWidth6 = windowManager.getDefaultDisplay().getWidth();
            screenHeight6 = windowManager.getDefaultDisplay().getHeight();
        } catch (final Exception e) {
            // use display metrics instead
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            screenWidth6 = metrics.widthPixels;
            screenHeight6 = metrics.heightPixels;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Invalid photos are gathered into a separate list first because updateSelection removes
        // keys from selectedPhotos, and removing while iterating its keySet would throw
        // ConcurrentModificationException.
        if (selectedPhotos != null && !selectedPhotos.isEmpty()) {
            List<Photo> removePhotos = null;
            for (final Photo selectedPhoto : selectedPhotos.keySet()) {
                if (selectedPhoto != null) {
                    final String path = selectedPhoto.getPath();
                    if (!ImageValidator.checkImage(getActivity(), path, false)) {
                        if (removePhotos == null) {
                            removePhotos = new ArrayList<Photo>(); // lazy loading of remove photos
                        }
                        removePhotos.add(selectedPhoto);
                    }
                }
            }

            // remove not exists images
            if (removePhotos != null) {
                for (final Photo removePhoto : removePhotos) {
                    updateSelection(removePhoto, true);
                    //该图片已被删除
                    if(selectedPhotos.size() == 0)
                    {
                        hintText.setVisibility(View.VISIBLE);
                        selectedList.setVisibility(View.INVISIBLE);
                        actionText.setVisibility(View.INVISIBLE);
                    }

                    if (photoAdapter != null) {
                        photoAdapter.deselect(removePhoto);
                    }
                    if (selectedAdapter != null) {
                        selectedAdapter.removeImage(removePhoto);
                        if (selectedAdapter.getItemCount() == 0)
                        {
                            hintText.setVisibility(View.VISIBLE);
                            selectedList.setVisibility(View.INVISIBLE);
                            confirmButton.setVisibility(View.INVISIBLE);
                            actionText.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                // Modes 0 and 1 are MODE_UNKNOWN and MODE_COLLAGE. Their layout list depends on
                // the photo count, which has just changed.
                if(mode == 0 || mode == 1)
                {
                    //刷新排版
                    refreshLayouts();
                }
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        // albumsRequested becomes true only once the permissions are granted. Until then, every
        // time the fragment is shown it asks again.
        if (!hidden && !albumsRequested) {
            // Request the albums again if they have not been loaded yet
            requestStoragePermission();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reattaches the layout click handler and asks for storage access again.
     */
    @Override
    public final void initView() {
        if (layoutAdapter != null) {
            layoutAdapter.onItemClickListener = new LayoutItemClickListener();
        }
        requestStoragePermission();
    }

    private void showMaxToast() {
        final Toast toast = Toast.makeText(getActivity(), R.string.fw, 0);
        toast.show();
        g.ʻ(toast);
    }

    @Override
    public final void onViewClick(final View view) {
        container = (FrameLayout) view.findViewById(R.id.em);
        photoList = (RecyclerView) view.findViewById(R.id.w8);
        hintText = (TextView) view.findViewById(R.id.ii);
        confirmButton = (Button) view.findViewById(R.id.cc);
        previewImage = (ImageView) view.findViewById(R.id.no);
        selectedList = (RecyclerView) view.findViewById(R.id.w9);
        albumList = (RecyclerView) view.findViewById(R.id.ak);
        title = (TextView) view.findViewById(R.id.al);
        arrowIcon = (ImageView) view.findViewById(R.id.t3);
        actionText = (TextView) view.findViewById(R.id.a2r);
        actionText.setOnClickListener(this);
        view.findViewById(R.id.lu)
                .setOnClickListener(this);
        view.findViewById(R.id.am)
                .setOnClickListener(this);
        view.findViewById(R.id.cc)
                .setOnClickListener(this);
        measureScreen(getActivity());
        photoAdapter = new PhotoPickAdapter(getActivity());
        this.albumAdapter = new CollectionAdapter(getActivity());
        this.photoList.setAdapter(this.photoAdapter);
        final int columns = getResources().getInteger(R.integer.j);
        this.photoList.setLayoutManager(new GridLayoutManager(getActivity(), columns));
        final int spacing = getResources().getDimensionPixelSize(R.dimen.e7);
        final boolean isWide = getResources().getBoolean(R.bool.f);
        if (isWide) {
            this.photoList.addItemDecoration(new GridSpacingItemDecoration(columns, spacing, true), -1);
        }
        else {
            this.photoList.addItemDecoration(new SpaceItemDecoration(spacing, columns), -1);
        }
        this.albumList.setAdapter(this.albumAdapter);
        // Orientation 1 is LinearLayoutManager.VERTICAL. Orientation 0, used for selectedList, is
        // HORIZONTAL.
        this.albumList.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
        this.albumList.addItemDecoration(new ListDividerDecoration(getContext()), -1);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.albumList.getLayoutParams();
        if (isWide) {
            params.addRule(3, -1);
        }
        else {
            // Rule 3 is RelativeLayout.BELOW. In the narrow layout, the album list sits under the
            // container.
            params.addRule(3, this.container.getId());
        }
        // mode is read only here. Exactly one of layoutAdapter (collage/unknown) or
        // selectedAdapter (layout/with-limit) is created, so mode must be set before the view is
        // created.
        if (mode == MODE_COLLAGE || mode == MODE_UNKNOWN) {
            final int itemWidth = getResources().getDimensionPixelSize(R.dimen.eb);
            this.layoutAdapter = new CollageAdapter(getActivity(), itemWidth);
            this.selectedList.setLayoutManager(new LinearLayoutManager(getActivity(), 0, false));
            this.selectedList.setAdapter(this.layoutAdapter);
            final int itemSpacing = getResources().getDimensionPixelSize(R.dimen.ea);
            this.selectedList.addItemDecoration(new SpaceItemDecoration(itemSpacing, 0), -1);
            this.layoutAdapter.showSelectedBorder = false;
        }
        else if (mode == MODE_LAYOUT || mode == MODE_WITH_LIMIT) {
            this.selectedAdapter = new ImageSelectAdapter(getActivity());
            this.selectedList.setLayoutManager(new LinearLayoutManager(getActivity(), 0, false));
            this.selectedList.setAdapter(this.selectedAdapter);
            this.selectedAdapter.listener = new ImageSelectAdapter.OnImageRemoveListener() {
                @Override
                public final void onImageRemove(final Photo photo) {
                    updateSelection(photo, true);
                    // Only photos with non-negative ids come from the grid. Camera photos use
                    // negative ids and have no grid entry to clear.
                    if (photo.getId() >= 0) {
                        photoAdapter.deselect(photo);
                    }
                    if (mode == MODE_LAYOUT || mode == MODE_WITH_LIMIT) {
                        if (selectedAdapter.getItemCount() == 0) {
                            hintText.setVisibility(View.VISIBLE);
                            selectedList.setVisibility(View.INVISIBLE);
                            confirmButton.setVisibility(View.INVISIBLE);
                            actionText.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            };
        }
        this.photoAdapter.listener = new PhotoPickAdapter.Listener() {
            @Override
            public final void onSelectionChanged(final Photo photo, final boolean selected) {
                // Undo the pick when no more photos may be selected
                if (selected && isSelectionFull()) {
                    photoAdapter.deselect(photo);
                    return;
                }
                final String path = photo.getPath();
                if (ImageValidator.checkImage(getActivity(), path, true)) {
                    togglePhoto(photo, selected);
                }
            }

            @Override
            public final void onLimitReached() {
                showMaxToast();
            }

            @Override
            public final void onCameraClick() {
                // The camera cannot add a photo once the selection is full.
                if (isSelectionFull()) {
                    return;
                }
                if (pictureFragment == null) {
                    showPictureFragment();
                }
                else {
                    showOrHideFragment(pictureFragment);
                }
            }
        };
        this.albumAdapter.listener = new CollectionAdapter.OnCollectionClickListener() {
            @Override
            public final void onItemClick(final Album collection, final int position) {
                final List<Photo> photos = collection.getPhotos();
                showPhotos(photos);
                // This toggles the album list, so picking an album collapses it.
                onOrderFailed();
                // Position 0 is the full list, shown under the same fixed title as the default.
                if (position == 0) {
                    title.setText(getResources().getText(R.string.f7));
                } else {
                    title.setText(collection.getName());
                }
            }
        };
        final DrawableBuilder builder = new DrawableBuilder();
        // This converts 48 dp to pixels with rounding. For example, at density 2 it gives 96.5,
        // which becomes 96 px.
        builder.cornerRadius = (int)(48.0f * getContext().getResources().getDisplayMetrics().density + 0.5f);
        final GradientDrawable.Orientation orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        final int leftColor = ContextCompat.getColor(getActivity(), R.color.bl);
        final int rightColor = ContextCompat.getColor(getActivity(), R.color.bm);
        builder.orientation = orientation;
        builder.gradientColors = new int[] { leftColor, rightColor };
        final GradientDrawable gradientDrawable = builder.build();
        // setBackground exists only from API 16. Older versions need the setBackgroundDrawable
        // call.
        if (Build.VERSION.SDK_INT >= 16) {
            this.confirmButton.setBackground(gradientDrawable);
        } else {
            this.confirmButton.setBackgroundDrawable(gradientDrawable);
        }
    }

    /**
     * The limit is maxPhotos in MODE_WITH_LIMIT and 9 in every other mode. While maxPhotos is 0 in
     * MODE_WITH_LIMIT, every pick is refused. This check is not silent: it shows the limit toast
     * whenever it returns true.
     */
    private boolean isSelectionFull() {
        if (mode == MODE_WITH_LIMIT) {
            if (selectedPhotos != null && selectedPhotos.size() >= maxPhotos) {
                String hint = getResources().getString(R.string.fv)
                        + String.valueOf(maxPhotos) + getResources().getString(R.string.fu);
                Toast toastBarImage = Toast.makeText(getActivity(), hint, 0);
                toastBarImage.show();
                g.ʻ(toastBarImage);
                return true;
            }
        } else if (selectedPhotos != null && selectedPhotos.size() >= 9) {
            showMaxToast();
            return true;
        }
        return false;
    }

    final void onOrderFailed() {
        if (albumList.getVisibility() == View.VISIBLE) {
            // 折叠
            Animation animation_close = AnimationUtils.loadAnimation(getActivity(), R.anim.a6);
            albumList.startAnimation(animation_close);
            albumList.setVisibility(View.INVISIBLE);
            // The arrow turns 180 to 360 on close and 0 to 180 on open. setFillAfter keeps the
            // final angle after the 200 ms animation.
            RotateAnimation rAnimation = new RotateAnimation(180, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
            rAnimation.setDuration(200);
            rAnimation.setFillAfter(true);
            arrowIcon.startAnimation(rAnimation);
        } else {
            // 展开
            albumList.setVisibility(View.VISIBLE);
            Animation animation_open = AnimationUtils.loadAnimation(getActivity(), R.anim.x);
            albumList.startAnimation(animation_open);
            RotateAnimation rAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
            rAnimation.setDuration(200);
            rAnimation.setFillAfter(true);
            arrowIcon.startAnimation(rAnimation);
        }
    }

    @Override
    public void onClick(final View view) {
        g.ʻ(this, view);
        switch (view.getId()) {
            case R.id.lu: {
                getActivity().onBackPressed();
                break;
            }
            case R.id.a2r: {
                onOrderStart();
                break;
            }
            case R.id.am: {
                onOrderFailed();
                break;
            }
            case R.id.cc: {
                openCutpaste();
                break;
            }
        }
    }

    /**
     * When pathCallback is set, the fragment acts as a single-photo picker. The pick is cleared
     * from the grid at once and only its path is passed on, and selectedPhotos is not touched.
     */
    private void togglePhoto(final Photo removePhoto, boolean select) {
        if (pathCallback != null) {
            photoAdapter.deselect(removePhoto);
            pathCallback.onPathPicked(removePhoto.getPath());
        } else if (mode == MODE_COLLAGE || mode == MODE_UNKNOWN) {
            selectInCollageMode(removePhoto, select);
        } else if (mode == MODE_LAYOUT) {
            selectInLayoutMode(removePhoto, select);
        } else if (mode == MODE_WITH_LIMIT) {
            selectWithLimit(removePhoto, select);
        }
    }

    private void selectInCollageMode(final Photo removePhoto, boolean select) {
        if (select) {
            updateSelection(removePhoto, false);
            hintText.setVisibility(View.INVISIBLE);
            selectedList.setVisibility(View.VISIBLE);
            actionText.setVisibility(View.VISIBLE);
        } else {
            updateSelection(removePhoto, true);
            // selectedPhotos is non-null here, because updateSelection just created it if needed.
            if(selectedPhotos.size() == 0)
            {
                hintText.setVisibility(View.VISIBLE);
                selectedList.setVisibility(View.INVISIBLE);
                actionText.setVisibility(View.INVISIBLE);
            }
        }

        // The layout list is rebuilt after every change, since the templates depend on the photo
        // count.
        refreshLayouts();
    }

    private void selectInLayoutMode(final Photo removePhoto, boolean select) {
        if (selectedAdapter != null) {
            if (select) {
                updateSelection(removePhoto, false);
                selectedAdapter.addImage(removePhoto);
                hintText.setVisibility(View.INVISIBLE);
                selectedList.setVisibility(View.VISIBLE);
                actionText.setVisibility(View.VISIBLE);
                selectedList.smoothScrollToPosition(selectedAdapter.getItemCount() - 1);
            } else {
                updateSelection(removePhoto, true);
                selectedAdapter.removeImage(removePhoto);
                if (selectedAdapter.getItemCount() == 0) {
                    hintText.setVisibility(View.VISIBLE);
                    selectedList.setVisibility(View.INVISIBLE);
                    confirmButton.setVisibility(View.INVISIBLE);
                    actionText.setVisibility(View.INVISIBLE);
                }
            }
            // The confirm button is visible exactly when at least one photo is selected.
            if (selectedPhotos != null && selectedPhotos.size() > 0) {
                confirmButton.setVisibility(View.VISIBLE);
            } else {
                confirmButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void selectWithLimit(final Photo removePhoto, boolean select) {
        if (selectedAdapter != null) {
            if (select) {
                updateSelection(removePhoto, false);
                selectedAdapter.addImage(removePhoto);
                hintText.setVisibility(View.INVISIBLE);
                selectedList.setVisibility(View.VISIBLE);
                actionText.setVisibility(View.VISIBLE);
                selectedList.smoothScrollToPosition(selectedAdapter.getItemCount() - 1);
            } else {
                updateSelection(removePhoto, true);
                selectedAdapter.removeImage(removePhoto);
                if (selectedAdapter.getItemCount() == 0) {
                    hintText.setVisibility(View.VISIBLE);
                    selectedList.setVisibility(View.INVISIBLE);
                    confirmButton.setVisibility(View.INVISIBLE);
                    actionText.setVisibility(View.INVISIBLE);
                }
            }
            if (selectedPhotos != null && selectedPhotos.size() > 0) {
                confirmButton.setVisibility(View.VISIBLE);
            } else {
                confirmButton.setVisibility(View.INVISIBLE);
            }
        }
        // In MODE_WITH_LIMIT, an addition that pushes the count past maxPhotos is rolled back from
        // the map, the grid and the strip, and the limit toast is shown.
        if (selectedPhotos != null && selectedPhotos.size() > maxPhotos) {
            updateSelection(removePhoto, true);
            photoAdapter.deselect(removePhoto);
            selectedAdapter.removeImage(removePhoto);

            String hint = getResources().getString(R.string.fv)
                    + String.valueOf(maxPhotos) + getResources().getString(R.string.fu);
            Toast toast = Toast.makeText(getActivity(), hint, 0);
            toast.show();
            g.ʻ(toast);
        }
    }

    /**
     * The map is created on first use. Adding a photo that is already a key, or removing one that
     * is absent, does nothing. Adding decodes the bitmap synchronously on the caller's thread,
     * with the screen width as the target size.
     */
    private void updateSelection(final Photo photo, final boolean deselection) {
        if (selectedPhotos == null) {
            selectedPhotos = new LinkedHashMap<>();
        }

        if (deselection) {   // deselection
            if (selectedPhotos.containsKey(photo)) {
                selectedPhotos.remove(photo);
            }
        } else {
            if (!selectedPhotos.containsKey(photo)) {
                final List<String> uris = new ArrayList<>();
                uris.add(photo.getPath());
                // loadBitmaps takes a list, and the single path here makes element 0 the only
                // result.
                final List<Bitmap> bitmaps = CollageAdapter.loadBitmaps(uris, screenWidth6);
                selectedPhotos.put(photo, bitmaps.get(0));
            }
        }
    }

    /**
     * Delivered on the main thread, so setChallenge can update hintText.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final StyleHolder styleHolder) {
        setChallenge(styleHolder.style);
    }

    /**
     * The count passed on is the number of non-null bitmaps, not the number of selected photos.
     * onPostExecute compares against the same number.
     */
    private void refreshLayouts() { if (selectedPhotos == null || selectedPhotos.isEmpty()) { return;
    } new LayoutLoadTask().execute(new Object[] { getSelectedBitmaps().size() }); }

    private List<CanvasTemplate> readLayoutList(final String style) {
        // The asset name is built from the photo count. For example, 3 photos read
        // "layout/layout_3". A missing asset yields an empty JSON string.
        final byte[] content = AssetDecryptor.readEncryptedAsset(getActivity(), "layout/".concat(String.valueOf(style)));
        final String json = (content == null) ? "" : new String(content);
        return (List<CanvasTemplate>) new Gson().fromJson(json, new TypeToken<List<CanvasTemplate>>() {}.getType());
    }

    /**
     * Loads the layout templates for a given photo count off the main thread, then hands them to
     * layoutAdapter. It replaces PinsFragment.layouts on the main thread.
     */
    final class LayoutLoadTask extends AsyncTask<Object, Void, String> {
        int layoutCount;
        List<CanvasTemplate> loadedLayouts;

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final String doInBackground(final Object[] params) {
            this.layoutCount = (Integer) params[0];
            final List<CanvasTemplate> loaded = new ArrayList<CanvasTemplate>();
            final String count = "layout_" + this.layoutCount;
            final List<CanvasTemplate> templates = readLayoutList(count);
            if (templates != null) {
                for (final CanvasTemplate template : templates) {
                    loaded.add(template);
                }
            }
            this.loadedLayouts = loaded;
            return null;
        }

        @Override
        protected final void onPostExecute(final String data) {
            super.onPostExecute(data);
            if (getActivity() == null || loadedLayouts == null || loadedLayouts.isEmpty()) {
                return;
            }
            final List<Bitmap> bitmaps = getSelectedBitmaps();
            // The layout list is dropped if the selection changed while it was loading. That is
            // the case when the bitmap count differs from the count the task was started with, or
            // from the number of shapes in the first template.
            if (layoutCount != bitmaps.size() || bitmaps.size() != loadedLayouts.get(0).getShapes().size()) {
                // photo count changed, ignore
                return;
            }
            PinsFragment.this.layouts = loadedLayouts;
            PinsFragment.this.selectedList.setVisibility(View.VISIBLE);

            if (layoutAdapter != null) {
                final CollageAdapter adapter = layoutAdapter;
                // A fresh thumbnail cache is needed because the bitmaps behind every layout
                // preview have changed.
                adapter.viewCache = new LinkedHashMap<>();
                adapter.bitmaps = bitmaps;
                adapter.setItems(PinsFragment.this.layouts, true);
                // The initial layout from the arguments is centred only when that index exists in
                // the new list.
                if (layoutAdapter.items.size() > initialLayoutIndex) {
                    RecyclerCenterHelper.scrollToPositionCentered(selectedList, initialLayoutIndex, gridSpacing, itemSpacing);
                }
            }
        }
    }

    /**
     * Returns an empty list when nothing has been selected yet. Order follows pick order.
     */
    private ArrayList<String> getSelectedPaths() {
        final ArrayList<String> selectedPaths = new ArrayList<String>();

        if (selectedPhotos != null) {
            // 获取已选中的图片
            for (final Map.Entry<Photo, Bitmap> entry : selectedPhotos.entrySet()) {
                final Photo photo = entry.getKey();
                if (photo != null) {
                    selectedPaths.add(photo.getPath());
                }
            }
        }
        return selectedPaths;
    }

    /**
     * Requires selectedPhotos to be non-null.
     */
    private ArrayList<Photo> getSelectedPhotos() {
        ArrayList<Photo> selectedPhotos = new ArrayList<>();

        // 获取已选中的图片
        for (Map.Entry<Photo, Bitmap> entry : this.selectedPhotos.entrySet()) {
            Photo photo = entry.getKey();
            if (photo != null) {
                selectedPhotos.add(photo);
            }
        }
        return selectedPhotos;
    }

    /**
     * Requires selectedPhotos to be non-null. Null bitmaps are skipped, so the result can be
     * shorter than the selection.
     */
    private List<Bitmap> getSelectedBitmaps() {
        final List<Bitmap> bitmaps = new ArrayList<Bitmap>();

        for (final Map.Entry<Photo, Bitmap> entry : this.selectedPhotos.entrySet()) {
            final Bitmap bitmap = entry.getValue();
            if (bitmap != null) {
                bitmaps.add(bitmap);
            }
        }

        return bitmaps;
    }

    public final void openEditor(final int position) {
        ArrayList<String> selectedPaths = getSelectedPaths();
        final String challengeId = (getArguments() == null) ? null : getArguments().getString("challengeId");
        // The third argument is 1 only in MODE_COLLAGE. MODE_UNKNOWN passes 0, like the other
        // modes.
        if (mode == MODE_COLLAGE) {
            CutpasteActivity.start(getActivity(), selectedPaths, 1,
                    position, null, challengeId, false);
        } else {
            CutpasteActivity.start(getActivity(), selectedPaths, 0,
                    position, null, challengeId, false);
        }
    }

    public final void onOrderStart() {
        // This must run before selectedPhotos is replaced below, because it needs the photos that
        // are currently picked.
        photoAdapter.deselectAll(getSelectedPhotos());

        if (selectedAdapter != null) {
            final ImageSelectAdapter adapter = selectedAdapter;
            // The strip's list is cleared in place and then redrawn.
            adapter.images.clear();
            adapter.notifyDataSetChanged();
        }

        // clear selected data
        selectedPhotos = new LinkedHashMap<>();

        hintText.setVisibility(View.VISIBLE);
        selectedList.setVisibility(View.INVISIBLE);
        confirmButton.setVisibility(View.INVISIBLE);
        actionText.setVisibility(View.INVISIBLE);

        // clear preview image
        previewImage.setImageResource(0);
        previewImage.setVisibility(View.INVISIBLE);
    }

    private void openCutpaste() {
        ArrayList<String> selectedPaths = getSelectedPaths();
        final String challengeId = (getArguments() == null) ? null : getArguments().getString("challengeId");

        // Only MODE_LAYOUT opens the editor unconditionally. MODE_WITH_LIMIT also needs a
        // challenge, and other modes do nothing.
        if (mode == MODE_LAYOUT) {
            CutpasteActivity.start(getActivity(), selectedPaths, 2, 0, null, challengeId, false);
        } else if (mode == MODE_WITH_LIMIT && this.challenge != null) {
            CutpasteActivity.start(getActivity(), selectedPaths, 3, 0, this.challenge, challengeId, true);
        }

    }

    private boolean hasLoaded = false;
    /**
     * The values are compared directly elsewhere (mode == 0 || mode == 1), so they must stay in
     * step.
     */
    private static final int MODE_UNKNOWN = 0;
    private static final int MODE_COLLAGE = 1;
    private static final int MODE_LAYOUT = 4;
    private static final int MODE_WITH_LIMIT = 3;
    public int mode = MODE_UNKNOWN;
    private int gridSpacing = 1;
    private int itemSpacing = 0;
    private int initialLayoutIndex = 0;
    private int maxPhotos;

    /**
     * maxPhotos is read from the single character right after the last slash of the challenge URL,
     * so the limit is one digit, 0 to 9. For example, ".../4xyz.png" gives 4. A non-digit leaves
     * maxPhotos at 0 and only prints the stack trace. A null challenge returns early and keeps the
     * previous maxPhotos and challengeLocalPath.
     */
    public final void setChallenge(final Challenge challenge) {
        this.challenge = challenge;
        if (challenge == null) return;

        this.maxPhotos = 0;
        // 获取图片张数
        final String url = challenge.getUrl();
        if (url != null) {
            final int idx = url.lastIndexOf("/");
            // At least two characters must follow the slash, so a bare ".../4" is not parsed and
            // maxPhotos stays 0.
            if (idx > 0 && idx < url.length() - 2) {
                final String text = url.substring(idx + 1, idx + 2);
                try {
                    this.maxPhotos = Integer.parseInt(text);
                    // hintText is used here, so in this mode the view must already be bound.
                    if (mode == MODE_WITH_LIMIT) {
                        String hint = getResources().getString(R.string.fy)
                                + String.valueOf(maxPhotos) + getResources().getString(R.string.fx);
                        hintText.setText(hint);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // This is null unless a matching, verified poster file already exists.
        this.challengeLocalPath = getCachedFilePath(challenge);
    }

    /**
     * Returns the cached poster path only if the file exists and its MD5 equals the challenge MD5;
     * otherwise it returns null. For example, ".../a.png" maps to posterDir + "/a.png", with the
     * slash kept. The whole file is hashed on the calling thread.
     */
    private static String getCachedFilePath(final Challenge challenge) {
        final String url = challenge.getUrl();
        final String md5 = challenge.getMd5();
        if (url == null || md5 == null) {
            return null;
        }

        final int idx = url.lastIndexOf("/");
        if (idx <= 0 || idx >= url.length()) {
            return null;
        }

        final String path = url.substring(idx, url.length());
        final BelribexApplication application = BelribexApplication.Companion.getThisApp();
        final String filePath = CacheDirs.posterDir(application).getAbsolutePath() + path;
        final File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        final String md5Path = CryptoUtils.md5File(file);
        if (md5Path == null || !md5Path.equals(md5)) {
            return null;
        }

        return filePath;
    }

    /**
     * In layout mode, the hint uses a fixed 9, which matches the cap in isSelectionFull. In
     * MODE_WITH_LIMIT, it uses maxPhotos at call time, and setChallenge rewrites it later.
     */
    private void updateHintLayout() {
        if (mode == MODE_COLLAGE || mode == MODE_UNKNOWN) {
            container.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) selectedList.getLayoutParams();
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.ec);
            selectedList.setLayoutParams(params);
        }
        if (mode == MODE_LAYOUT || mode == MODE_WITH_LIMIT) {
            container.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) selectedList.getLayoutParams();
            // This converts 9 dp to pixels with rounding. For example, at density 3 it gives 27.5,
            // which becomes 27 px.
            params.topMargin = (int)(getActivity().getResources().getDisplayMetrics().density * 9 + 0.5f);
            selectedList.setLayoutParams(params);

            if (mode == MODE_LAYOUT) {
                String hint = getResources().getString(R.string.fg)
                        + getResources().getString(R.string.fy) + "9" + getResources().getString(R.string.fx);
                hintText.setText(hint);
            } else if (mode == MODE_WITH_LIMIT) {
                String hint = getResources().getString(R.string.fy)
                        + String.valueOf(maxPhotos) + getResources().getString(R.string.fx);
                hintText.setText(hint);
            }
        }
    }

    private boolean hasRestoredSelection = false;
    private boolean albumsRequested = false;

    private void requestStoragePermission() {
        final PermissionHelper helper = PermissionHelper.from(this);
        // This request code is used for both storage permissions together.
        helper.requestCode = 10002;
        helper.permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        helper.request(new PermissionHelper.PermissionListener() {
                    @Override
                    public final void onGranted(final List<String> allowedPermissions) {
                        // Albums load only when both storage permissions are granted. A partial
                        // grant does nothing.
                        if (allowedPermissions.isEmpty() || !allowedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                || !allowedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            return;
                        }
                        loadAlbums();
                    }

                    @Override
                    public final void onDenied(final List<Pair<String, Boolean>> deniedPermissions) {
                        onPermissionsDenied(deniedPermissions);
                    }
                });
    }

    private void onPermissionsDenied(final List<Pair<String, Boolean>> deniedPermissions) {
        // 检查是否点击了始终拒绝钩选
        final List<String> alwaysDenied = new ArrayList<String>();
        for (final Pair<String, Boolean> deniedPermission : deniedPermissions) {
            // A true second value marks a permission the user refused permanently.
            if (deniedPermission.second) {
                alwaysDenied.add(deniedPermission.first);
            }
        }
        // A permanent refusal is recorded and explained in a dialog that cannot be dismissed by
        // touch. Cancelling it leaves the screen. A plain refusal leaves the screen at once.
        if (!alwaysDenied.isEmpty()) {
            PermissionPrefs.getInstance(getActivity());
            PermissionPrefs.setStorageAlwaysDenied();
            final PermissionDialog permissionDialog = new PermissionDialog(getActivity());
            permissionDialog.setCancelable(false);
            permissionDialog.setPermission(alwaysDenied.get(0)).setCallback(new PermissionDialog.PermissionCallback() {
                @Override
                public final void onConfirm() {
                }

                @Override
                public final void onCancel() {
                    getActivity().onBackPressed();
                }
            }).show();
            g.ʿ();
        } else {
            getActivity().onBackPressed();
        }
    }

    private void loadAlbums() {
        // This is set before the asynchronous load so that onHiddenChanged does not start a second
        // request.
        albumsRequested = true;
        MediaUtils.loadFolders(getActivity(), new MediaUtils.FolderListCallback() {
            @Override
            public final void onFoldersLoaded(final List<Album> loadedAlbums) {
                final CollectionAdapter adapter = albumAdapter;
                // The loaded albums replace the adapter's list outright.
                adapter.collections = loadedAlbums;
                adapter.notifyDataSetChanged();

                // Show all photos by default
                showPhotos(loadedAlbums.get(0).getPhotos());
                title.setText(getResources().getText(R.string.f7));

                // Restore selection for collage mode (only once)
                if (mode == MODE_UNKNOWN && !hasRestoredSelection) {
                    hasRestoredSelection = true;
                    final Bundle arguments = getArguments();
                    if (arguments != null) {
                        final ArrayList<String> selectedPhotos = arguments.getStringArrayList("selectedPhotos");
                        if (selectedPhotos != null && !selectedPhotos.isEmpty()) {
                            for (final String imagePath : selectedPhotos) {
                                if (ImageValidator.checkImage(getActivity(), imagePath, false)) {
                                    // iterate through all photos to find and select this image
                                    boolean found = false;
                                    for (final Album album : loadedAlbums) {
                                        for (final Photo photo : album.getPhotos()) {
                                            if (imagePath.equals(photo.getPath())) {
                                                photoAdapter.select(photo);
                                                togglePhoto(photo, true);
                                                found = true;
                                                break;
                                            }
                                        }
                                        if (found) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    private void showPhotos(final List<Photo> photos) {
        final List<Photo> fullList = new ArrayList<>();
        // Position 0 is always the camera entry, so a photo at list index i shows at grid position
        // i + 1.
        fullList.add(null); // placeholder for camera item
        fullList.addAll(photos);
        final PhotoPickAdapter adapter = this.photoAdapter;
        adapter.items = fullList;
        adapter.notifyDataSetChanged();
    }

    /**
     * An existing RecordFragment is reused by its tag. Callbacks are attached only when a new
     * instance is created here.
     */
    final void showPictureFragment() {
        final String tagPicture = RecordFragment.class.getName();
        pictureFragment = (RecordFragment) getActivity().getSupportFragmentManager().findFragmentByTag(tagPicture);
        if (pictureFragment == null) {
            pictureFragment = RecordFragment.newInstance(0, null);
            // The picture fragment is added to container R.id.hi under its class-name tag, so
            // later lookups find it.
            addFragmentWithAnim(pictureFragment, R.id.hi, R.anim.x, R.anim.a0, tagPicture, true);
            pictureFragment.photoCallback = new RecordFragment.PathCallback() {
                @Override
                public final void onPath(final String path) {
                    // Camera shots get decreasing negative ids (-2, -3, ...), so each one is
                    // distinct from the others. onImageRemove relies on id < 0 to skip deselecting
                    // them in the grid, where they never appear.
                    tempPhotoId--;
                    final Photo photo = new Photo(tempPhotoId, path);
                    togglePhoto(photo, true);
                    // The camera screen is hidden after each shot, and the same instance is kept
                    // for the next one.
                    setFragmentVisibility(pictureFragment, 0, 0, false);

                }
            };
            pictureFragment.backListener = new RecordFragment.BackListener() {
                @Override
                public final void onBack() {
                    showOrHideFragment(pictureFragment);
                }
            };
        }
    }

    /** Opens the editor for a layout, or the VIP introduction when the layout is locked. */
    final class LayoutItemClickListener implements BaseRecyclerAdapter.OnItemClickListener {

        @Override
        public final void onItemClick(final View view, final int position) {
            final CollageAdapter adapter = layoutAdapter;
            // The VIP flag is re-read on every click, and the list is redrawn only when it
            // changed. This lets lock badges follow a purchase.
            final boolean premium = VipManager.checkVip(adapter.context);
            if (adapter.premium != premium) {
                adapter.premium = premium;
                adapter.notifyDataSetChanged();
            }
            // A layout with a non-zero lock needs VIP. Without it, the VIP introduction opens
            // instead of the editor.
            if (((CanvasTemplate) layoutAdapter.items.get(position)).getLock() != 0 && !layoutAdapter.premium) {
                final Activity activity = getActivity();
                activity.startActivity(new Intent(activity, VipIntroductionActivity.class));
                BaseActivity.pushVertical(activity, true);
            } else {
                openEditor(position);
            }
        }
    }
}
