/*
 * Shows a horizontal strip whose first item is a camera entry and whose second is the photo path
 * given to newInstance. Archives read from storage on a background task follow. Clicks are
 * reported to an OnPhotoSelectListener set by the host. Position 0 asks for the camera and
 * position 1 for adding. Later items are toggled and, when toggleSelection returns true, reported
 * as a selected photo; otherwise an add request is reported.
 */
package com.fenmevia.belribex.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.adapter.PhotoGroupAdapter;
import com.fenmevia.belribex.base.BaseFragment;
import com.fenmevia.belribex.entity.PhotoArchive;
import com.fenmevia.belribex.util.GridSpacingDecoration;
import com.fenmevia.belribex.util.StickerFileHelper;
import com.belribex.commons.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PhotoSelectFragment extends BaseFragment {
    /**
     * Set by the host and may stay null; every call site checks it first.
     */
    public OnPhotoSelectListener listener;
    public PhotoGroupAdapter adapter;
    private RecyclerView recyclerView;
    private String photoPath = "";

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onViewClick must run first. initView reaches initPhotoList, which sets the adapter on
        // recyclerView, and the click listener needs that adapter.
        View view = inflater.inflate(R.layout.dr, container, false);
        onViewClick(view);
        initView();
        return view;
    }

    /**
     * initView reads getArguments() without a null check, so the fragment must be created through
     * this factory.
     */
    public static PhotoSelectFragment newInstance(String photoPath) {
        PhotoSelectFragment fragment = new PhotoSelectFragment();
        Bundle args = new Bundle();
        args.putString("photoPath", photoPath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onViewClick(View view) {
        initRecyclerView(view);
    }

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.u6);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(null);
    }

    @Override
    public final void initView() {
        photoPath = getArguments().getString("photoPath");
        initPhotoList();
        adapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(View itemView, int position) {
                android.support.v4.app.FragmentActivity activity = PhotoSelectFragment.this.getActivity();
                if (activity != null) {
                    // Clicks arriving after the fragment has left its activity are ignored.
                    if (position == 0) {
                        if (PhotoSelectFragment.this.listener != null) {
                            PhotoSelectFragment.this.listener.onCameraClick();
                        }
                    } else {
                        PhotoSelectFragment.this.handleItemClick(position);
                    }
                }
            }
        };
    }

    private void initPhotoList() {
        adapter = new PhotoGroupAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // Outer and inner gaps in pixels from 14 sp and 9 sp: at a scaled density of 2.0 they are
        // 28 px and 18 px.
        int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14.0f, getActivity().getResources().getDisplayMetrics());
        int innerSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9.0f, getActivity().getResources().getDisplayMetrics());
        recyclerView.addItemDecoration(new GridSpacingDecoration(innerSpace, 0, innerSpace, 0, space, 0, space, 0), -1);
        // A null path means no archive is preselected after loading.
        new LoadPhotosTask(null).execute();
    }

    @Override
    public final void onLocaleChanged(Locale locale) {
        super.onLocaleChanged(locale);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void handleItemClick(int itemPosition) {
        if (adapter != null) {
            // Position 1 is the photoPath item. An add request is reported only when
            // selectPosition returns true.
            if (itemPosition == 1) {
                if (adapter.selectPosition(itemPosition) && listener != null) {
                    listener.onAddClick();
                }
            } else if (adapter.toggleSelection(itemPosition)) {
                PhotoArchive archive = (PhotoArchive) adapter.items.get(itemPosition);
                archive.setId("L-" + itemPosition);
                if (listener != null) {
                    listener.onPhotoSelected(archive);
                }
            } else {
                if (listener != null) {
                    listener.onAddClick();
                }
            }
        }
    }

    public interface OnPhotoSelectListener {
        void onPhotoSelected(PhotoArchive archive);
        void onAddClick();
        void onCameraClick();
    }

    /**
     * Reads the archive list in doInBackground and fills the adapter in onPostExecute on the main
     * thread. A non-null path selects the matching archive once the list is shown.
     */
    public final class LoadPhotosTask extends AsyncTask<Void, Void, List<PhotoArchive>> {
        private String path;

        public LoadPhotosTask(String path) {
            this.path = path;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        private List<PhotoArchive> loadPhotos() {
            List<PhotoArchive> files = null;
            android.support.v4.app.FragmentActivity activity = PhotoSelectFragment.this.getActivity();
            // If the fragment has detached, the result is null and showPhotos adds no archives.
            if (activity != null) {
                android.support.v4.app.FragmentActivity activity1 = PhotoSelectFragment.this.getActivity();
                files = StickerFileHelper.getSdZipList(activity1);
            }
            return files;
        }

        private void showPhotos(List<PhotoArchive> files) {
            android.support.v4.app.FragmentActivity activity = PhotoSelectFragment.this.getActivity();
            if (activity != null) {
                ArrayList dataList = new ArrayList();
                // The null entry is the camera item at position 0 and photoPath sits at position
                // 1. The click handler relies on these fixed positions.
                dataList.add(null);
                dataList.add(photoPath);

                // Null or empty results still leave the two leading items, so the strip is never
                // empty.
                if (files != null && !files.isEmpty()) {
                    dataList.addAll(files);
                }

                adapter.setItems(dataList, true);
                if (path != null) {
                    adapter.selectByZipPath(path);
                }
            }
        }

        @Override
        protected final List<PhotoArchive> doInBackground(Void... voids) {
            return loadPhotos();
        }

        @Override
        protected final void onPostExecute(List<PhotoArchive> dataList) {
            showPhotos(dataList);
        }
    }
}
