/*
 * Shows one poster category as a two-column staggered grid that loads 50 items per page from a
 * remote API, and downloads poster files into the local poster directory. requestPosters fetches a
 * page, and onPostersLoaded appends it, advances pageIndex, scrolls to a preselected poster and
 * deletes cached files whose checksum no longer matches. Scrolling near the end of the grid
 * requests the next page, and pull-to-refresh starts again from page 1. Downloads run on the
 * executor set from outside, and DownloadHandler passes progress, success and failure back to the
 * row at the position captured when the download began.
 */
package com.fenmevia.belribex.pins.ui.poster;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenmevia.belribex.R;
import com.fenmevia.belribex.base.BaseFragment;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.pins.adapter.PinAdapter;
import com.fenmevia.belribex.pins.template.Challenge;
import com.fenmevia.belribex.pins.ui.activity.PosterDialogActivity;
import com.fenmevia.belribex.pins.widget.HeaderFooterAdapter;
import com.fenmevia.belribex.util.ApiRequests;
import com.fenmevia.belribex.util.CacheDirs;
import com.fenmevia.belribex.util.VipManager;
import com.fenmevia.belribex.widget.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class PosterCategoryFragment extends BaseFragment {
    private static final String TAG = PosterCategoryFragment.class.getSimpleName();
    private String categoryId;
    private int layoutNum = 0;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private List<Challenge> posters;
    private PinAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    public OnPosterClickListener listener;
    private int type = 0;
    /**
     * Last visible position for each span, reused between scroll callbacks; it is allocated on the
     * first scroll, once the span count is known.
     */
    private int[] lastPositions;
    /**
     * Furthest visible position across both columns; the scroll listener compares it with the item
     * count to decide when to page.
     */
    private int maxLastPosition = 0;
    private int scrollState = 0;

    /**
     * Next page to request, starting at 1; it only advances after a non-empty page arrives.
     */
    private int pageIndex = 1;
    /**
     * Cleared when a page returns fewer than 50 items, which stops scroll-triggered paging until a
     * refresh sets it again.
     */
    private boolean hasMore = true;
    /**
     * True between issuing a request and its onFinish, so scrolling cannot start a second request
     * in the meantime.
     */
    private boolean loading = false;

    /**
     * Poster id to scroll to after loading; a refresh sets it to null, so a refreshed list does
     * not jump to it.
     */
    private String selectedId;
    /**
     * The locked poster whose dialog was opened; onActivityResult downloads it when the dialog
     * returns OK.
     */
    private Challenge selectedPoster;

    public static PosterCategoryFragment newInstance(
            String categoryId, String selectedId, int layoutNum, int type) {
        PosterCategoryFragment fragment = new PosterCategoryFragment();
        Bundle args = new Bundle();
        args.putString("ppcId", categoryId);
        args.putString("selectedId", selectedId);
        args.putInt("layoutNum", layoutNum);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ew, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only queued error messages are dropped here; queued progress and success messages still
        // reach the handler, which gets to the fragment through a weak reference.
        handler.removeMessages(HANDLER_ERROR);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new handler is created for each view. Because it is made on the main thread, it
        // delivers the worker's messages there. pageIndex and hasMore are reset so a recreated
        // view starts from the first page.
        handler = new DownloadHandler(this);
        pageIndex = 1;
        hasMore = true;
        onViewClick(view);
        initView();
    }

    @Override
    public void onViewClick(View rootView) {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.z2);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.wa);

        posters = new ArrayList<Challenge>();
        adapter = new PinAdapter(getActivity(), posters);
        adapter.listener = new PinAdapter.OnPinClickListener() {
            @Override
            public void onOpen(Challenge challenge) {
                StringBuilder sb = new StringBuilder();
                sb.append(categoryId).append("-").append(challenge.getPosterId());
                // refresh the adapter when the VIP state has changed
                PinAdapter pinAdapter = adapter;
                // The paid state is checked again on every tap, and the whole grid is redrawn only
                // when it has changed.
                boolean isVip = VipManager.checkVip(pinAdapter.context);
                if (pinAdapter.hasPaid != isVip) {
                    pinAdapter.hasPaid = isVip;
                    pinAdapter.notifyDataSetChanged();
                }

                // A poster whose free flag is anything other than "0" opens at once, as does any
                // poster once the user has paid; otherwise the poster is remembered and the dialog
                // activity is started.
                if (!challenge.getFree().equals("0") || adapter.hasPaid) {
                    if (listener != null) {
                        listener.onPosterSelected(challenge);
                    }
                } else {
                    selectedPoster = challenge;
                    PosterDialogActivity.startPoster(
                            PosterCategoryFragment.this,
                            challenge.getPosterId(),
                            type);
                }
            }

            @Override
            public void onDownload(Challenge challenge) {
                PinAdapter pinAdapter = adapter;
                boolean isVip = VipManager.checkVip(pinAdapter.context);
                if (pinAdapter.hasPaid != isVip) {
                    pinAdapter.hasPaid = isVip;
                    pinAdapter.notifyDataSetChanged();
                }
                // Here hasPaid is not consulted: only a poster whose free flag is not "0"
                // downloads at once, and every other poster goes through the dialog.
                if (!challenge.getFree().equals("0")) {
                    startDownload(challenge);
                } else {
                    selectedPoster = challenge;
                    PosterDialogActivity.startPoster(
                            PosterCategoryFragment.this,
                            challenge.getPosterId(),
                            type);
                }
            }
        };

        layoutManager = new StaggeredGridLayoutManager(
                2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                // No second page is asked for while one is on its way.
                if (hasMore && !loading) {
                    RecyclerView.LayoutManager layoutManager
                            = recyclerView.getLayoutManager();
                    int visibleCount = layoutManager.getChildCount();
                    RecyclerView.Adapter adapter = recyclerView != null
                            ? recyclerView.getAdapter() : null;
                    int adapterCount = adapter != null ? adapter.getItemCount() : 0;
                    // Paging happens only once scrolling has stopped with rows on screen and the
                    // furthest visible position is within 5 of the attached adapter's item count.
                    // Example: with a count of 50, positions 45 and above request the next page.
                    if (visibleCount > 0
                            && scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (maxLastPosition >= adapterCount - 5) {
                            requestPosters(categoryId, layoutNum, false);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                StaggeredGridLayoutManager layoutManager
                        = (StaggeredGridLayoutManager) recyclerView
                        .getLayoutManager();
                if (lastPositions == null) {
                    lastPositions = new int[layoutManager.getSpanCount()];
                }
                // This call fills one entry per column, so the maximum is the furthest row shown
                // in either column.
                layoutManager.findLastVisibleItemPositions(lastPositions);
                maxLastPosition = maxValue(lastPositions);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // The grid is wrapped so that a blank footer can follow the posters; this.adapter remains
        // the inner adapter, and the rest of the code notifies that one.
        HeaderFooterAdapter adapter = new HeaderFooterAdapter(this.adapter);
        // Converts 98 dp to pixels with rounding: at density 2.0, 0.5 + 196 = 196.5, which
        // truncates to 196.
        int marginBottom = (int) (0.5f + 98 * (getActivity())
                .getResources().getDisplayMetrics().density);
        View footer = new View(getActivity());
        footer.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, marginBottom));
        adapter.footer = footer;
        adapter.getInnerAdapter().notifyDataSetChanged();
        recyclerView.setAdapter(adapter);

        refreshLayout.setColorSchemeColors(0xff4a89ff);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the paging state so the request asks for page 1; the old items are
                // cleared only when that response reaches onPostersLoaded.
                pageIndex = 1;
                maxLastPosition = 0;
                scrollState = 0;
                hasMore = true;
                selectedId = null;
                requestPosters(categoryId, layoutNum, true);
            }
        });
    }

    @Override
    public void initView() {
        if (getArguments() != null) {
            selectedId = getArguments().getString("selectedId");
            categoryId = getArguments().getString("ppcId");
            layoutNum = getArguments().getInt("layoutNum", 0);
            type = getArguments().getInt("type", 0);
            // A missing category id becomes an empty string, so the request path ends at
            // poster/category/.
            if (categoryId == null) categoryId = "";
            requestPosters(categoryId, layoutNum, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resumes the download of the poster that was remembered before the dialog opened; if the
        // list no longer contains it, a status toast is shown instead.
        if (resultCode == FragmentActivity.RESULT_OK && requestCode == 100) {
            if (selectedPoster != null) {
                int index = posters.indexOf(selectedPoster);
                if (index >= 0 && index < posters.size()) {
                    layoutManager.scrollToPosition(index);
                    startDownload(selectedPoster);
                } else {
                    ToastHelper.showStatusToast(getActivity());
                }
            }
        }
    }

    public interface OnPosterClickListener {
        void onPosterSelected(Challenge challenge);
    }

    /**
     * Requests page pageIndex with 50 items for the given category and layout. loading stays true
     * until onFinish, which also stops the pull-to-refresh spinner for a refresh request.
     */
    private void requestPosters(final String ppcId,
                                final int layoutNum,
                                final boolean refresh) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("layoutNum", String.valueOf(layoutNum));
        params.put("index", String.valueOf(pageIndex));
        params.put("count", "50");

        String path = "poster/category/".concat(String.valueOf(ppcId));
        FragmentActivity activity = getActivity();
        com.lzy.okgo.request.GetRequest request = com.lzy.okgo.OkGo.get(
                "https://api.poster-service.example/v1/".concat(String.valueOf(path)));
        ApiRequests.addCommonHeaders(activity, request.getHeaders(), null);
        loading = true;
        request.params(params).tag(this).execute(
                new ApiCallback<ApiResult<Challenge>>(ApiResult.class, this) {
                    @Override
                    public void onSuccess(ApiResult<Challenge> response) {
                        ApiResult result = (ApiResult) response;
                        List challenges = result.getDataList();
                        // A response without a data list changes nothing, and onFinish still
                        // clears the loading flag.
                        if (challenges != null) {
                            onPostersLoaded(challenges, refresh);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loading = false;
                        if (refresh) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    private void onPostersLoaded(List<Challenge> posters, boolean refresh) {
        if (refresh) {
            this.posters.clear();
        }
        int targetIndex = -1;
        if (posters != null && posters.size() > 0) {
            // pageIndex advances once per non-empty page, so the next request asks for the
            // following page.
            pageIndex++;
            List<String> wfFiles = listWfFiles();
            int pos = 0;
            // Null entries are skipped. targetIndex ends at the last position whose id matches
            // selectedId, counted across every page loaded so far.
            for (Challenge challenge : posters) {
                if (challenge != null) {
                    this.posters.add(challenge);
                    if (selectedId != null) {
                        String currentId = challenge.getPosterId();
                        if (currentId != null && currentId.equals(selectedId)) {
                            targetIndex = this.posters.size() - 1;
                        }
                    }
                    // Each poster is checked against the same directory snapshot, which is taken
                    // once per page.
                    deleteOutdatedFiles(challenge, wfFiles);
                }
                pos++;
            }
        }
        // A short page, for example 30 of the 50 requested, marks the end of the category.
        if (posters == null || posters.size() < 50) {
            hasMore = false;
        }
        adapter.notifyDataSetChanged();
        // targetIndex is checked against the inner adapter's item count before the grid scrolls.
        if (targetIndex >= 0 && targetIndex < adapter.getItemCount()) {
            recyclerView.smoothScrollToPosition(targetIndex);
        }
        if (refresh) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Deletes cached files that belong to this poster but carry a different checksum. The layout
     * digit is the first character of the URL's last segment, and a local name of the form
     * <layout>_<id>_<md5>.<ext> is split at its last underscore and then at its first dot.
     * Example: for id 12, URL segment 3_12_a.wf and server md5 b, a local file 3_12_a.wf gives
     * prefix 3_12 and md5 a; since a differs from b, the file is deleted.
     */
    private static void deleteOutdatedFiles(Challenge challenge, List<String> wfPaths) {
        if (wfPaths != null && wfPaths.size() > 0) {
            String wfUrl = challenge.getUrl();
            String challengeId = challenge.getPosterId();
            String serverMd5 = challenge.getMd5();
            if (wfUrl != null && challengeId != null && serverMd5 != null) {
                int layoutNum = 0;
                int pos = wfUrl.lastIndexOf("/");
                if (pos > 0 && pos < wfUrl.length() - 2) {
                    String numberStr = wfUrl.substring(pos + 1, pos + 2);
                    try {
                        layoutNum = Integer.parseInt(numberStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A URL segment that does not start with a digit, or starts with 0, leaves
                // layoutNum at 0, and nothing is deleted.
                if (layoutNum <= 0) {
                    return;
                }
                String wfName = layoutNum + "_" + challengeId;
                for (String path : wfPaths) {
                    if (path == null) continue;
                    pos = path.lastIndexOf("/");
                    if (pos >= 0 && pos < path.length() - 1) {
                        String wfText = path.substring(pos + 1, path.length());
                        int index = wfText.lastIndexOf("_");
                        if (index >= 0 && index < wfText.length()) {
                            String nameNumber = wfText.substring(0, index);
                            String md5Number = wfText.substring(index + 1,
                                    wfText.length());
                            index = md5Number.indexOf(".");
                            if (index >= 0 && index < wfText.length()) {
                                String md5 = md5Number.substring(0, index);
                                if (nameNumber.equals(wfName) &&
                                        !md5.equals(serverMd5)) {
                                    File wfFile = new File(path);
                                    // The path comes from a directory snapshot, so the file's
                                    // existence is checked again before deleting it.
                                    if (wfFile.exists()) {
                                        try {
                                            wfFile.delete();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects every .wf path in the poster directory without sorting; returns null when the
     * directory is missing or empty, or has no such file.
     */
    private List<String> listWfFiles() {
        String wfDirPath = CacheDirs.posterDir(
                getActivity()).getAbsolutePath();
        File wfDir = new File(wfDirPath);
        List<String> wfPaths = null;
        if (wfDir.exists()) {
            File[] wfFiles = wfDir.listFiles();
            if (wfFiles != null && wfFiles.length > 0) {
                for (File file : wfFiles) {
                    String path = file.getPath();
                    if (path.endsWith(".wf")) {
                        if (wfPaths == null)
                            wfPaths = new ArrayList<>();
                        wfPaths.add(path);
                    }
                }
            }
        }
        return wfPaths;
    }

    /**
     * Expects at least one element, because it starts from lastPos[0]; the grid has two spans.
     */
    private static int maxValue(int[] lastPos) {
        int max = lastPos[0];
        for (int pos : lastPos) {
            if (pos > max) {
                max = pos;
            }
        }
        return max;
    }

    /**
     * Marks the poster as downloading at 0% and redraws its row, then downloads on the executor if
     * one has been set. The file is named after the URL's last path segment. The list position is
     * captured here, and every later message addresses the row by that position.
     */
    private void startDownload(final Challenge challenge) {
        final String url = challenge.getUrl();
        if (url != null) {
            int index = posters.indexOf(challenge);

            final int index2 = index;
            final String dir = CacheDirs.posterDir(getActivity()).getAbsolutePath();
            final String fileName = url.substring(url.lastIndexOf("/") + 1,
                    url.length());
            challenge.setDownloading(true);
            challenge.setProgress(0);
            if (index >= 0 && index < posters.size()) {
                posters.set(index, challenge);
                adapter.notifyItemRangeChanged(index, 1);
            }

            if (executor != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        downloadFile(index2, url, dir, fileName);
                    }
                });
            }
        }
    }

    /**
     * Runs on the executor thread and reaches the views only through handler messages. A missing
     * or non-positive content length counts as a failure before anything is written. Progress is
     * sent after every read of up to 1024 bytes; for example, 512 of 2048 bytes gives (int) (0.25f
     * * 100) = 25.
     */
    private void downloadFile(int index, String url, String dir, String fileName) {
        InputStream is = null;
        FileOutputStream out = null;
        try {
            URL u = new URL(url);
            URLConnection connection = u.openConnection();
            connection.connect();
            is = connection.getInputStream();
            int fileSize = connection.getContentLength();
            if (fileSize > 0) {
                if (is != null) {
                    out = new FileOutputStream(dir + "/" + fileName);
                    byte[] buffer = new byte[1024];
                    int downSize = 0;

                    while (true) {
                        int readCount = is.read(buffer);
                        if (readCount == -1) {
                            break;
                        }
                        out.write(buffer, 0, readCount);
                        downSize += readCount;
                        float percent = (float) downSize / fileSize;
                        sendProgress(index, (int) (percent * 100));
                    }

                    try {
                        is.close();
                    } catch (Exception e) {
                        // ignored
                    }
                    try {
                        out.close();
                    } catch (Exception e) {
                        // ignored
                    }

                    // Success is reported only after the read loop ends and both streams are
                    // closed.
                    sendResult(index, true);
                } else {
                    throw new RuntimeException("stream is null");
                }
            } else {
                sendResult(index, false);
            }
        } catch (Exception e) {
            // Any exception, such as a failed connection or write, is reported as a failure for
            // the same position.
            e.printStackTrace();
            sendResult(index, false);
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception e) {
                // ignored
            }
            try {
                if (out != null) out.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    private void sendProgress(int index, int progress) {
        Message message = new Message();
        message.what = HANDLER_PROGRESS;
        Bundle data = new Bundle();
        data.putInt("index", index);
        data.putInt("progress", progress);
        message.setData(data);
        handler.sendMessage(message);
    }

    /**
     * The bundle is attached before it is filled, but the message holds the same bundle object, so
     * the index still arrives.
     */
    private void sendResult(int index, boolean success) {
        Message message = new Message();
        Bundle data = new Bundle();
        message.setData(data);
        data.putInt("index", index);
        message.what = success ? HANDLER_SUCCESS : HANDLER_ERROR;
        handler.sendMessage(message);
    }

    private static final int HANDLER_SUCCESS = 200;
    private static final int HANDLER_ERROR = 300;
    private static final int HANDLER_PROGRESS = 100;
    private DownloadHandler handler;
    public ExecutorService executor;

    /**
     * Holds only a weak reference, so a queued message does not keep the fragment alive; each
     * handler method checks the reference and the position before touching the list.
     */
    static final class DownloadHandler extends Handler {
        WeakReference<PosterCategoryFragment> ref;

        DownloadHandler(PosterCategoryFragment fragment) {
            this.ref = new WeakReference<PosterCategoryFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_ERROR:
                    handleError(msg);
                    break;
                case HANDLER_PROGRESS:
                    handleProgress(msg);
                    break;
                case HANDLER_SUCCESS:
                    handleSuccess(msg);
                    break;
                default:
                    break;
            }
        }

        private void handleProgress(Message msg) {
            Bundle data = msg.getData();
            if (data != null) {
                // A missing index reads as 0, and an index outside the list is ignored.
                int index = data.getInt("index", 0);
                int progress = data.getInt("progress", 0);
                PosterCategoryFragment fragment = ref.get();
                if (fragment != null) {
                    Challenge poster = index >= 0 && index < fragment.posters.size()
                            ? fragment.posters.get(index) : null;
                    if (poster != null) {
                        poster.setDownloading(true);
                        poster.setProgress(progress);
                        fragment.posters.set(index, poster);
                        fragment.adapter.notifyItemRangeChanged(index, 1);
                    }
                }
            }
        }

        private void handleError(Message msg) {
            Bundle data = msg.getData();
            if (data != null) {
                int index = data.getInt("index", 0);
                PosterCategoryFragment fragment = ref.get();
                if (fragment != null) {
                    Challenge poster = index >= 0 && index < fragment.posters.size()
                            ? fragment.posters.get(index) : null;
                    if (poster != null) {
                        poster.setDownloading(false);
                        fragment.posters.set(index, poster);
                        fragment.adapter.notifyItemRangeChanged(index, 1);
                    }
                    // The toast needs an activity, so it is skipped once the fragment has been
                    // detached.
                    if ((fragment.getActivity())
                            != null) {
                        ToastHelper.showStatusToast(fragment.getActivity());
                    }
                }
            }
        }

        private void handleSuccess(Message msg) {
            Bundle data = msg.getData();
            if (data != null) {
                int index = data.getInt("index", 0);
                PosterCategoryFragment fragment = ref.get();
                if (fragment != null) {
                    Challenge poster = index >= 0 && index < fragment.posters.size()
                            ? fragment.posters.get(index) : null;
                    if (poster != null) {
                        // Success clears the downloading flag, and the progress stays at the last
                        // value reported.
                        poster.setDownloading(false);
                        fragment.posters.set(index, poster);
                        fragment.adapter.notifyItemRangeChanged(index, 1);
                    }
                }
            }
        }
    }

}
