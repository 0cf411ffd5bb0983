/*
 * Shared base for the edit panels: it binds the close and confirm buttons, a height spacer and a
 * bottom bar, keeps the spacer as tall as PhotoEditActivity's container, and plays enter and exit
 * transitions. One ProgressAnimator drives the alpha and vertical offset of the root view and
 * forwards each progress value to a PanelListener. That listener is taken from the host activity
 * when none was set. Close runs dismissPanel and then onCancel, and confirm runs onConfirm; by
 * default both report onPanelClosed, and subclasses override them.
 */
package com.fenmevia.belribex.edit.panel;

import android.animation.Animator;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.Space;
import android.view.View;
import android.view.ViewTreeObserver;

import com.fenmevia.belribex.anim.ProgressAnimator;
import com.fenmevia.belribex.base.BaseFragment;
import com.fenmevia.belribex.edit.PhotoEditActivity;

/**
 * Base for edit panels. A subclass's onCreateView must pass its inflated view to onViewClick,
 * which binds the shared views and then calls initPanelViews.
 */
public abstract class EditPanelFragment extends BaseFragment {

    /**
     * When false, transitions still animate, but onPanelSlide is not sent.
     */
    public boolean notifyEnabled = true;
    protected PanelListener listener;
    protected View rootView;
    protected Space contentSpacer;
    protected View bottomBar;

    /**
     * Distance in pixels that the root view sits below its place at progress 0; it is read from a
     * dimension in onViewClick.
     */
    private float translationRange;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * One animator serves both enter and exit; onCreateAnimator sets its direction on each
     * transition.
     */
    private ProgressAnimator fadeAnimator = new ProgressAnimator(new ProgressAnimator.ProgressListener() {
        @Override
        public final void onProgress(float progress) {
            EditPanelFragment.this.applyProgress(progress);
        }
    });

    protected boolean useDefaultBottomBarBackground() {
        return true;
    }

    public void setContentHeight(final int height) {
        if (contentSpacer != null) {
            // Only a new height asks for a layout; the global-layout listener calls this on every
            // pass, so asking each time would never let the layout settle.
            if (contentSpacer.getLayoutParams().height != height) {
                contentSpacer.getLayoutParams().height = height;
                contentSpacer.requestLayout();
            }
        } else if (rootView == null) {
            FragmentActivity fragmentActivity = getActivity();
            fragmentActivity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public final void run() {
                    setContentHeight(height);
                }
            });
        }
    }

    protected void onCancel() {
        if (this.listener != null) {
            this.listener.onPanelClosed(this);
        }
    }

    protected abstract void initPanelViews();

    protected void onConfirm() {
        if (this.listener != null) {
            this.listener.onPanelClosed(this);
        }
    }

    protected boolean usesFullHeight() {
        return false;
    }

    /**
     * Always returns true. It goes through onCancel, so a subclass's cancel logic runs.
     */
    public final boolean dismissPanel() {
        onCancel();
        return true;
    }

    /** A panel's async result is applied only while the panel is still attached and not being removed. */
    static boolean isFragmentAlive(android.support.v4.app.Fragment fragment) {
        return fragment.isAdded() && !fragment.isRemoving() && !fragment.isDetached();
    }

    public interface PanelListener {
        void onPanelOpened(EditPanelFragment panel);

        void onPanelClosed(EditPanelFragment panel);

        /**
         * offset is the transition progress, from 0 for hidden to 1 for shown; isBigHeight is the
         * panel's usesFullHeight value.
         */
        void onPanelSlide(float offset, boolean isBigHeight);
    }

    @Override
    public final Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator animator;
        // A nextAnim of 0 means the transaction requested no animation, so the default from the
        // superclass is used.
        if (nextAnim == 0) {
            animator = super.onCreateAnimator(transit, enter, nextAnim);
        } else {
            animator = fadeAnimator;

            if (enter) {
                fadeAnimator.setFloatValues(0, 1);
            } else {
                fadeAnimator.setFloatValues(1, 0);
            }
        }

        return animator;
    }

    protected final void applyProgress(float progress) {
        // At progress p the view has alpha p and is lowered by range * (1 - p). With a 100 px
        // range, p = 0.25 gives alpha 0.25 and a drop of 75 px.
        rootView.setAlpha(progress);
        rootView.setTranslationY(translationRange * (1 - progress));

        if (notifyEnabled && this.listener != null) {
            this.listener.onPanelSlide(progress, usesFullHeight());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener that is already set takes priority over the host activity.
        if (this.listener == null && (context instanceof PanelListener)) {
            this.listener = (PanelListener) context;
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onDestroyView() {
        // Removes the listener before the view goes away, so it stops calling setContentHeight for
        // a view that no longer exists.
        if (rootView != null && layoutListener != null) {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            layoutListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public final void onViewClick(View rootView) {
        this.rootView = rootView;
        translationRange = getResources().getDimension(com.fenmevia.belribex.R.dimen.dk);

        contentSpacer = (Space) rootView.findViewById(com.fenmevia.belribex.R.id.y9);
        bottomBar = rootView.findViewById(com.fenmevia.belribex.R.id.q5);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                com.growingio.android.sdk.b.g.ʻ(this, v);
                switch (v.getId()) {
                    case com.fenmevia.belribex.R.id.lu:
                        dismissPanel();
                        break;
                    case com.fenmevia.belribex.R.id.nd:
                        onConfirm();
                        break;
                }
            }
        };

        rootView.findViewById(com.fenmevia.belribex.R.id.lu).setOnClickListener(onClickListener);
        rootView.findViewById(com.fenmevia.belribex.R.id.nd).setOnClickListener(onClickListener);

        // Runs after the shared views are bound, so a subclass's initPanelViews may use rootView,
        // contentSpacer and bottomBar.
        initPanelViews();

        // This listener stays until the view is destroyed, so the spacer follows the host
        // container's height on every layout pass. It applies only under PhotoEditActivity.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                FragmentActivity activity = getActivity();
                if (activity instanceof PhotoEditActivity) {
                    setContentHeight(((PhotoEditActivity) activity).container.getHeight());
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // Subclasses return false from useDefaultBottomBarBackground to keep their own bottom bar background.
        if (useDefaultBottomBarBackground()) {
            bottomBar.setBackgroundResource(com.fenmevia.belribex.R.drawable.bc);
        }
        bottomBar.setPadding(
                bottomBar.getPaddingLeft(),
                bottomBar.getPaddingTop(),
                bottomBar.getPaddingRight(),
                bottomBar.getPaddingBottom() + 1);
    }
}
