/*
 * Hosts one HotTopicListFragment under a toolbar and reports back where the user stopped reading.
 * A fragment opens it through start with a page and a list position. initData reads those values
 * to build the fragment, and onBackPressed returns the fragment's current page and first visible
 * row as RESULT_OK.
 */
package com.fenmevia.belribex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.fenmevia.belribex.base.BaseActivity;
import com.fenmevia.belribex.fragment.HotTopicListFragment;
import com.fenmevia.belribex.util.StatusBarHelper;
import com.fenmevia.belribex.util.ToolbarHelper;
import com.belribex.commons.ResourceIds;

import kotlin.jvm.internal.Intrinsics;

public class HotTopicActivity extends BaseActivity {

    /**
     * Request code the calling fragment sees in onActivityResult; the two keys below name both the
     * input extras and the returned result extras.
     */
    public static int REQUEST_CODE = 100;
    public static String EXTRA_CURRENT_PAGE = "currentPage";
    public static String EXTRA_SELECT_POSITION = "selectPosition";

    private HotTopicListFragment topicFragment;

    /**
     * The activity is started from the fragment rather than its activity, so the result reaches
     * that fragment's onActivityResult; the fragment must be attached, since getActivity supplies
     * both the Intent context and the transition.
     */
    public static void start(android.support.v4.app.Fragment fragment, int currentPage, int selectPosition) {
        Intent intent;
        Activity activity = fragment.getActivity();
        intent = new Intent(activity, HotTopicActivity.class);
        Bundle bd = new Bundle();
        bd.putInt(EXTRA_CURRENT_PAGE, currentPage);
        bd.putInt(EXTRA_SELECT_POSITION, selectPosition);
        intent.putExtras(bd);
        fragment.startActivityForResult(intent, REQUEST_CODE);
        Activity act = fragment.getActivity();
        act.overridePendingTransition(ResourceIds.AnimIds.push_in_from_left, ResourceIds.AnimIds.push_in_from_right);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(ResourceIds.AnimIds.push_out_from_left, ResourceIds.AnimIds.push_out_from_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c0);

        StatusBarHelper.setStatusBarColor(this, android.support.v4.content.ContextCompat.getColor(this, R.color.e6));
        StatusBarHelper.setDarkStatusBarMode(this);

        initData();
    }

    @Override
    public final void initView() {
    }

    @Override
    public final void initData() {
        View layoutToolbar = findViewById(R.id.p6);

        Intrinsics.checkExpressionValueIsNotNull(layoutToolbar, "layoutToolbar");
        ImageView ivLeft = layoutToolbar.findViewById(R.id.ky);
        ivLeft.setImageResource(R.drawable.vs);
        Intrinsics.checkExpressionValueIsNotNull(ivLeft, "ivLeft");
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                com.growingio.android.sdk.b.g.ʻ(this, it);
                HotTopicActivity.this.onBackPressed();
            }
        });

        String title = HotTopicActivity.this.getString(R.string.en);
        Intrinsics.checkExpressionValueIsNotNull(layoutToolbar, "layoutToolbar");
        Intrinsics.checkExpressionValueIsNotNull(title, "title");
        ToolbarHelper.Companion.setTitle(layoutToolbar, title);

        // Extras may be missing, or may lack a key; either way the page falls back to 1 and the
        // position to 0, so a plain launch shows the first page from the top.
        Bundle argument = getIntent().getExtras();
        int currentPage = 1, position = 0;
        if (argument != null) {
            currentPage = argument.getInt(EXTRA_CURRENT_PAGE, 1);
            position = argument.getInt(EXTRA_SELECT_POSITION, 0);
        }

        String tag = HotTopicListFragment.class.getName();
        // After recreation the fragment manager restores the fragment under this tag, so a new one
        // is added only when none is found; this avoids stacking a second copy in container h5.
        topicFragment = (HotTopicListFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (topicFragment == null) {
            topicFragment = HotTopicListFragment.newInstance(currentPage, position);
            addFragment(topicFragment, R.id.h5, 0, 0, tag, true);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        // Reuses the launching intent as the result, overwriting its extras; e.g. on page 3 with
        // row 7 topmost, the caller gets currentPage 3 and selectPosition 7. The cast requires a
        // LinearLayoutManager on the list.
        intent.putExtra(EXTRA_CURRENT_PAGE, topicFragment.pageIndex);
        intent.putExtra(EXTRA_SELECT_POSITION, ((LinearLayoutManager) topicFragment.recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }
}
