/*
 * Shows the locally cached poster files in a horizontal list and passes the user's choice to an
 * OnFileSelectListener. onCreateView inflates the layout, then onViewClick builds the empty path
 * list, the adapter and the click handlers, and then initView fills that same list from disk. That
 * order matters because initView and findWfFiles write into the adapter that onViewClick creates.
 * Tapping a row forwards its path through onPathSelected, while the confirm button reports the
 * layout number from the arguments through onIndexSelected.
 */
package com.fenmevia.belribex.pins.ui.poster;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.growingio.android.sdk.b.g;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.base.BaseFragment;
import com.fenmevia.belribex.pins.adapter.LockAdapter;
import com.fenmevia.belribex.util.CacheDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class LocalWfListFragment extends BaseFragment {
    private static final String TAG = LocalWfListFragment.class.getSimpleName();
    RecyclerView recyclerView;
    ImageView confirmButton;
    public LockAdapter adapter;
    public OnFileSelectListener listener;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same list object.
     */
    private List<String> wfPaths;
    /**
     * Smallest leading layout digit a file must have to be listed, and the value the confirm
     * button reports; it stays 0 when the fragment has no arguments.
     */
    private int layoutNum = 0;

    /**
     * initView reads these back: layoutNum filters the files and wfUrl names the file to
     * preselect.
     */
    public static LocalWfListFragment newInstance(int layoutNum, String wfUrl) {
        LocalWfListFragment fragment = new LocalWfListFragment();
        Bundle args = new Bundle();
        args.putInt("layoutNum", layoutNum);
        args.putString("wfUrl", wfUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater
, ViewGroup container,
                  Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ev, container, false);
        onViewClick(rootView);
        initView();
        return rootView;
    }

    @Override
    public void onViewClick(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.wa);
        confirmButton = (ImageView) rootView.findViewById(R.id.o1);

        wfPaths = new ArrayList<>();
        adapter = new LockAdapter(getActivity(), wfPaths);
        adapter.listener = new LockAdapter.OnPathSelectListener() {
            @Override
            public void onItemSelected(String path) {
                // Nothing is forwarded for a null path or while no listener is attached.
                if (path != null && listener != null) {
                    listener.onPathSelected(path);
                }
            }
        };
        final LinearLayoutManager layoutManager = new LinearLayoutManager(
                getActivity(),
                LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                g.ʻ(this, v);
                // Confirm does nothing while the list is empty, so a layout number is only
                // reported when at least one file is on offer.
                if (listener != null && wfPaths != null && wfPaths.size() > 0) {
                    listener.onIndexSelected(layoutNum);
                }
            }
        });
    }

    @Override
    public void initView() {
        if (getArguments() != null) {
            layoutNum = getArguments().getInt("layoutNum");
            String wfUrl = getArguments().getString("wfUrl");
            List<String> files = findWfFiles(layoutNum, wfUrl);
            // When no file qualifies, the list keeps its old contents and the adapter is not
            // notified.
            if (files != null && files.size() > 0) {
                if (wfPaths.size() > 0) {
                    wfPaths.clear();
                }
                wfPaths.addAll(files);
                adapter.imageSize = layoutNum;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the list of cached .wf files, newest first, whose name starts with a digit of at
     * least layoutNum, and marks in the adapter the entry whose path matches wfUrl's file name.
     * Returns null rather than an empty list when the directory is missing or empty, or when
     * nothing qualifies.
     */
    private List<String> findWfFiles(int layoutNum, String wfUrl) {
        // 查看本地是否存在此文件
        String wfPath = null;
        if (wfUrl != null) {
            int pos = wfUrl.lastIndexOf("/");
            if (pos > 0 && pos < wfUrl.length()) {
                // The substring keeps its leading slash, so appending it to the directory path
                // gives a full path that can be compared with File.getPath(); for example, a URL
                // ending in /3_x.wf gives <dir>/3_x.wf.
                String wfName = wfUrl.substring(pos, wfUrl.length());
                wfPath = CacheDirs.posterDir(
                        getActivity()).getAbsolutePath()
                        + wfName;
            }
        }

        String wfDirPath = CacheDirs.posterDir(
                getActivity()).getAbsolutePath();
        File wfDir = new File(wfDirPath);
        List<String> wfPaths = null;
        if (wfDir.exists()) {
            // 重新读取最新的
            File[] wfFiles = wfDir.listFiles();
            if (wfFiles != null && wfFiles.length > 0) {
                // Sorting by last-modified time in descending order puts the most recently written
                // file at index 0.
                Arrays.sort(wfFiles, new Comparator<File>() {
                    @Override
                    public int compare(File lhs, File rhs) {
                        return lhs.lastModified() > rhs.lastModified() ? -1
                                : lhs.lastModified() < rhs.lastModified() ? 1
                                        : 0;
                    }
                });
                for (File file : wfFiles) {
                    String path = file.getPath();
                    if (path.endsWith(".wf")) {
                        int pos = path.lastIndexOf("/");
                        // Needs at least two characters after the slash so the single character at
                        // pos + 1 can be read.
                        if (pos >= 0 && pos < path.length() - 2) {
                            int layout = 0;
                            int try1 = pos + 1;
                            int try2 = pos + 2;
                            String number = path.substring(try1, try2);
                            try {
                                // Only the first character of the file name is parsed. A non-digit
                                // throws and leaves layout at 0, so such a file is listed only
                                // when layoutNum is 0 or less. Example: with layoutNum 2, a name
                                // starting with 3 is kept and one starting with 1 is dropped.
                                layout = Integer.parseInt(number);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (layout >= layoutNum) {
                                if (wfPaths == null)
                                    wfPaths = new ArrayList<>();
                                wfPaths.add(path);
                                if (wfPath != null && wfPath.equals(path)) {
                                    // selectedPosition is an index into the returned list, and it
                                    // matches the adapter because initView copies that list in the
                                    // same order.
                                    adapter.selectedPosition = wfPaths.size() - 1;
                                }
                            }
                        }
                    }
                }
            }
        }
        return wfPaths;
    }

    public interface OnFileSelectListener {
        void onIndexSelected(int index);
        void onPathSelected(String path);
    }
}
