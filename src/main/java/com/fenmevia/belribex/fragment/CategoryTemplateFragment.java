/*
 * Shows a horizontal row of template categories above a two-column staggered grid of templates,
 * fetched from the server 20 at a time and cached per category. Categories load when the view is
 * built and again on a locale change, and CategoriesCallback fills the tab row and starts the
 * first page of the second category. Tab clicks, pull-to-refresh and load-more all end in
 * loadTemplates, which records the category and mode that the response handler reads later.
 * Tapping a template opens a collect dialog, and its dismissal sends the template to the editor
 * and leaves the page.
 */
package com.fenmevia.belribex.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenmevia.belribex.LoginActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.base.BaseFragment;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.Category2;
import com.fenmevia.belribex.entity.Template;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.util.ApiRequests;
import com.fenmevia.belribex.util.GridSpacingDecoration;
import com.fenmevia.belribex.util.StickerFileHelper;
import com.fenmevia.belribex.util.UserSession;
import com.fenmevia.belribex.widget.TemplateCollectDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.refresh.RefreshLayout;
import com.belribex.commons.util.DrawableBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CategoryTemplateFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RefreshLayout.OnLoadMoreListener {
    private RecyclerView categoryList;
    /**
     * Package-visible because CategoriesCallback fills it and sets its selection.
     */
    com.fenmevia.belribex.adapter.TabAdapter categoryAdapter;
    private RecyclerView templateList;
    private com.fenmevia.belribex.adapter.ScaledImageAdapter templateAdapter;
    /**
     * Holds only each category's first page. Load-more results go to the adapter but are never
     * stored here, so a tab reopened from the cache shows only its first page.
     */
    private Map<String, List<Template>> templatesByCategory;

    /**
     * The category whose responses are accepted. Replies for any other id are dropped, so a slow
     * reply for an earlier tab cannot overwrite the grid.
     */
    private String currentCategoryId;
    /**
     * Mode of the most recent request, read when a response arrives rather than when it was sent.
     */
    private boolean isLoadMore = false;
    /**
     * Last page shown. It starts at 1, is reset to 1 by every first-page load, and rises only when
     * a load-more response is applied.
     */
    private int pageIndex = 1;
    private boolean hasMoreData;
    private RefreshLayout refreshLayout;
    /**
     * Position of the chosen tab. At 0 the dialog gets folder=false and the template is sent
     * without a thumbnail.
     */
    private int selectedCategoryIndex = 0;

    /**
     * Leaves the template page for the editor (after a template was sent to it, or by the close
     * button): the host's back closes the open panel (CutpasteActivity hides this fragment).
     */
    void goBack(CategoryTemplateFragment fragment) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }

    // Used by CategoriesCallback to load the first page of a category.
    static void loadFirstPage(CategoryTemplateFragment fragment, String categoryId) {
        // Going through loadTemplates sets currentCategoryId before the request, so the response
        // is not discarded as stale.
        fragment.loadTemplates(categoryId, false);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.da, container, false);
        // onViewClick builds the views and both adapters first, because initView starts the
        // category request whose callback writes into categoryAdapter.
        onViewClick(view);
        initView();
        return view;
    }

    @Override
    public final void onViewClick(View view) {
        refreshLayout = view.findViewById(R.id.z2);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setColorSchemeResources(R.color.bu, R.color.e0, R.color.dz, R.color.bu);
        categoryList = view.findViewById(R.id.vk);
        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        categoryList.setLayoutManager(categoryLayoutManager);
        categoryList.setHasFixedSize(true);
        categoryList.setItemAnimator(null);
        categoryAdapter = new com.fenmevia.belribex.adapter.TabAdapter(getContext());
        categoryAdapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(View itemView, int position) {
                // Tab 0 needs a logged-in user. Otherwise the login screen opens and the
                // selection, current category and grid stay as they were.
                if (position == 0) {
                    UserSession session = UserSession.getInstance();
                    if (!session.isLoggedIn(CategoryTemplateFragment.this.getActivity())) {
                        Intent intent = new Intent(CategoryTemplateFragment.this.getActivity(), LoginActivity.class);
                        CategoryTemplateFragment.this.getActivity().startActivity(intent);
                        CategoryTemplateFragment.this.getActivity().overridePendingTransition(R.anim.x, R.anim.a0);
                        return;
                    }
                }
                selectedCategoryIndex = position;
                categoryAdapter.setSelectedIndex(position);
                // The tab items are the Category2 objects CategoriesCallback stored as Object,
                // hence the cast.
                Category2 currentCategory = (Category2) categoryAdapter.items.get(position);
                currentCategoryId = currentCategory.getCategoryId();
                // A cached list is shown at once, and pageIndex is reset so the next load-more
                // asks for page 2. Without one, a first page is requested and the old grid stays
                // until it arrives.
                List<Template> templates = templatesByCategory.get(currentCategoryId);
                if (templates == null) {
                    loadTemplates(currentCategoryId, false);
                } else {
                    pageIndex = 1;
                    templateAdapter.setItems(templates, true);
                    templateList.scrollToPosition(0);
                }
            }
        };
        categoryList.setAdapter(categoryAdapter);
        templateList = view.findViewById(R.id.vz);
        StaggeredGridLayoutManager templateLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        templateList.setLayoutManager(templateLayoutManager);
        templateList.setHasFixedSize(true);
        templateList.setItemAnimator(null);
        // 3 sp converted to pixels with the display's scaled density: at a scale of 2.0 this gives
        // 6 px.
        int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3.0f, getContext().getResources().getDisplayMetrics());
        templateList.addItemDecoration(new GridSpacingDecoration(spacing, spacing, spacing, spacing, -spacing, spacing, -spacing, spacing), -1);
        templateAdapter = new com.fenmevia.belribex.adapter.ScaledImageAdapter(getContext());
        templateAdapter.onItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public final void onItemClick(View itemView, final int position) {
                final boolean isLoadMore = hasMoreData;
                // True for every tab but the first.
                final boolean folder = selectedCategoryIndex != 0;
                final Template template = templateAdapter.items.get(position);
                TemplateCollectDialog collectDialog = new TemplateCollectDialog(CategoryTemplateFragment.this.getActivity(), template, folder);

                // With cancel disabled, back presses and outside touches do not close the dialog.
                // Every dismissal sends the template and leaves the page.
                collectDialog.setCancelable(false);
                collectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface dialog) {
                        String thumbnail;
                        String icon = template.getThumb();
                        if (selectedCategoryIndex == 0) {
                            thumbnail = null;
                        } else {
                            thumbnail = icon;
                        }
                        StickerFileHelper.sendTemplateBroadcast(CategoryTemplateFragment.this.getActivity(),
                                template.getZipurl(), template.getTemplateId(), thumbnail, template.getScale());
                        CategoryTemplateFragment.this.goBack(CategoryTemplateFragment.this);
                    }
                });
                collectDialog.show();
                com.growingio.android.sdk.b.g.ʿ();
            }
        };
        templateList.setAdapter(templateAdapter);
        View viewSelectModels = view.findViewById(R.id.c9);
        DrawableBuilder drawableBuilder = new DrawableBuilder();
        drawableBuilder.shape = GradientDrawable.OVAL;
        drawableBuilder.solidColor = this.getResources().getColor(R.color.c8);
        drawableBuilder.cornerRadii = null;
        // About 1 dp, rounded: density 2.0 gives (int) 2.5 = 2 px, and density 1.0 gives 1 px.
        drawableBuilder.strokeWidth = (int) (getActivity().getResources().getDisplayMetrics().density + 0.5f);
        drawableBuilder.strokeColor = Color.parseColor("#e0e0e3");
        GradientDrawable gradientDrawable = drawableBuilder.build();
        // setBackground exists only from API 16; older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            viewSelectModels.setBackground(gradientDrawable);
        } else {
            viewSelectModels.setBackgroundDrawable(gradientDrawable);
        }
        viewSelectModels.setOnClickListener(this);
    }

    @Override
    public final void initView() {
        // Created before loadCategories, since tab clicks and template responses read and write
        // it.
        templatesByCategory = new HashMap<>();
        loadCategories();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onClick(View view) {
        com.growingio.android.sdk.b.g.ʻ(this, view);
        switch (view.getId()) {
            case R.id.c9:
                goBack(this);
                break;
        }
    }

    private void loadCategories() {
        android.support.v4.app.FragmentActivity activity = getActivity();
        String endpoint = "https://api.example/v1/" + "template/category";
        GetRequest request = OkGo.get(endpoint);
        ApiRequests.addCommonHeaders(activity, request.getHeaders(), null);
        // The fragment is the OkGo tag for both requests. ApiResult.class is the response type
        // handed to the callback.
        request.tag(this).execute(new CategoriesCallback(this, ApiResult.class));
    }

    private void loadTemplates(String categoryId, boolean loadMore) {
        // A null id, such as a refresh or load-more before the categories arrive, sends nothing.
        if (categoryId != null) {
            currentCategoryId = categoryId;
            isLoadMore = loadMore;
            // Load-more asks for the page after the last one shown: with pageIndex 1 it requests
            // page 2, and pageIndex stays 1 until that reply is applied.
            requestTemplates(categoryId, loadMore ? pageIndex + 1 : 1);
        }
    }

    private void requestTemplates(final String categoryId, int pageIndex) {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("index", String.valueOf(pageIndex));
        // Page size sent to the server.
        requestParams.put("count", "20");
        String templateUrl = "https://api.example/v1/" + "template/category/" + categoryId;
        android.support.v4.app.FragmentActivity activity = getActivity();
        GetRequest templateRequest = OkGo.get(templateUrl);
        ApiRequests.addCommonHeaders(activity, templateRequest.getHeaders(), null);
        templateRequest.params(requestParams).tag(this).execute(new ApiCallback<ApiResult<Template>>(ApiResult.class) {
            @Override
            public final void onSuccess(ApiResult<Template> response) {
                onTemplatesLoaded(response);
            }

            private void onTemplatesLoaded(ApiResult<Template> response) {
                if (response != null && response.getDataList() != null) {
                    // currentCategoryId was set by loadTemplates before the request, so it is
                    // non-null here. A mismatch means the user switched tabs while the request was
                    // in flight.
                    if (currentCategoryId.equals(categoryId)) {
                        List<Template> newTemplates = response.getDataList();
                        // Appends without touching the cache. A first-page reply instead replaces
                        // the grid, resets paging and updates the cache.
                        if (isLoadMore) {
                            CategoryTemplateFragment.this.pageIndex++;
                            templateAdapter.addItems(newTemplates);
                        } else {
                            CategoryTemplateFragment.this.pageIndex = 1;
                            templatesByCategory.put(categoryId, newTemplates);

                            templateAdapter.setItems(newTemplates, true);
                            templateList.scrollToPosition(0);
                        }
                    }
                }
            }

            @Override
            public final void onAfter() {
                super.onAfter();
                // The refresh and load-more spinners are cleared half a second after the request
                // finishes, whatever its result. new Handler() posts to the looper of the thread
                // running onAfter.
                new Handler().postDelayed(new Runnable() {
                    public final void run() {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoading(false);
                    }
                }, 500);
            }
        });
    }

    @Override
    public final void onLocaleChanged(Locale locale) {
        super.onLocaleChanged(locale);
        // Reloading rebuilds the tab row and, through CategoriesCallback, reselects index 1 and
        // fetches its first page.
        loadCategories();
    }

    @Override
    public final void onRefresh() {
        // Does nothing until a category has been chosen or loaded.
        if (currentCategoryId != null) {
            loadTemplates(currentCategoryId, false);
        }
    }

    @Override
    public final void onLoadMore() {
        // A null id is dropped inside loadTemplates.
        loadTemplates(currentCategoryId, true);
    }
}
