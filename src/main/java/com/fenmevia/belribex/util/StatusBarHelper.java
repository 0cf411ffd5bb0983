/*
 * Adjusts the status bar across Android API levels and ROMs. On API 21+ it works through Window
 * flags and setStatusBarColor. On 19–20, setStatusBarColor adds a coloured View of status-bar
 * height with id R.id.yt to the decor view. makeStatusBarTranslucent adds a transparent one with
 * id R.id.yu to the content view. Both views are looked up by id on later calls, so repeated calls
 * reuse them instead of stacking new ones. Dark-icon helpers try the MiuiWindowManager extra
 * flags, then the private meizuFlags field of WindowManager.LayoutParams by reflection, then the
 * API 23 light-status-bar flag. The margin and height helpers size a caller's View from the
 * platform dimen status_bar_height.
 */
package com.fenmevia.belribex.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build.VERSION;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenmevia.belribex.R;

import java.lang.reflect.Field;

public final class StatusBarHelper {
    /**
     * Below API 19 neither branch runs and the call does nothing. color is an ARGB int applied to
     * either the window bar or the inserted view.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        // On 21+ the window draws its own bar background. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // must be set and FLAG_TRANSLUCENT_STATUS cleared, or setStatusBarColor has no visible
        // effect.
        if (VERSION.SDK_INT >= 21) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(color);
            return;
        }
        // Window.setStatusBarColor only exists from API 21. Here the translucent flag lets content
        // draw under the bar, and a coloured View of bar height is placed there instead.
        if (VERSION.SDK_INT >= 19) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
            View statusBarView = viewGroup.findViewById(R.id.yt);
            if (statusBarView != null) {
                // A hidden view is shown again before it is recoloured.
                if (statusBarView.getVisibility() == View.GONE) {
                    statusBarView.setVisibility(View.VISIBLE);
                }
                statusBarView.setBackgroundColor(color);
            } else {
                viewGroup.addView(createStatusBarView(activity, color));
            }
            // FLAG_TRANSLUCENT_STATUS lets content extend under the bar. Marking the content's
            // ViewGroup children fitsSystemWindows makes them pad themselves by the bar inset.
            fitSystemWindows(activity);
        }
    }

    /**
     * On 19–20 the R.id.yt view that setStatusBarColor may have added is taken away again, after
     * the transparent placeholder goes in.
     */
    public static void makeStatusBarTranslucent(Activity activity) {
        if (VERSION.SDK_INT >= 19) {
            // setFullScreenLayout picks its own path per API level. On 21+ this makes the bar
            // transparent and lays content out beneath it.
            setFullScreenLayout(activity);
            addStatusBarPlaceholder(activity);
        }
        if (VERSION.SDK_INT >= 19 && VERSION.SDK_INT < 21) {
            removeStatusBarPlaceholder(activity);
        }
    }

    /**
     * MIUI-only, through reflection. setExtraFlags(value, mask) receives the flag as the mask, so
     * only that bit changes: value darkModeFlag sets it and 0 clears it. On other ROMs the lookup
     * throws and the call is a no-op.
     */
    public static void setMiuiDarkMode(Activity activity, boolean dark) {
        Class windowClass = activity.getWindow().getClass();
        try {
            Class layoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            // Field.getInt ignores its argument for a static field, so passing the Class object is
            // enough here.
            int darkModeFlag = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParamsClass);
            windowClass.getMethod("setExtraFlags", new Class[]{Integer.TYPE, Integer.TYPE}).invoke(activity.getWindow(), new Object[]{Integer.valueOf(dark ? darkModeFlag : 0), Integer.valueOf(darkModeFlag)});
        } catch (Exception unused) {
        }
    }

    /**
     * Reads the static flag and the instance field meizuFlags from WindowManager.LayoutParams by
     * reflection. Where these fields are absent, getDeclaredField throws, the catch swallows it
     * and the method does nothing. Only the one bit changes: with meizuFlags 0b0100 and flag
     * 0b0001, dark gives 0b0101 and light gives 0b0100 again.
     */
    public static void setMeizuDarkMode(Activity activity, boolean dark) {
        try {
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            Field darkIconField = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlagsField = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkIconField.setAccessible(true);
            meizuFlagsField.setAccessible(true);
            int darkIconFlag = darkIconField.getInt(null);
            int meizuFlags = meizuFlagsField.getInt(attributes);
            if (dark) {
                meizuFlags |= darkIconFlag;
            } else {
                meizuFlags &= ~darkIconFlag;
            }
            meizuFlagsField.setInt(attributes, meizuFlags);
            // The changed LayoutParams take effect only once they are written back through
            // setAttributes.
            activity.getWindow().setAttributes(attributes);
        } catch (Exception unused) {
        }
    }

    /**
     * Acts only when the R.id.yt view exists. It removes that view from the decor view and zeroes
     * the padding of the content view's first child, clearing padding that fitsSystemWindows may
     * have added. That first child must exist and be a ViewGroup, or the cast or the setPadding
     * call throws.
     */
    @TargetApi(19)
    public static void removeStatusBarPlaceholder(Activity activity) {
        ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
        View statusBarView = viewGroup.findViewById(R.id.yt);
        if (statusBarView != null) {
            viewGroup.removeView(statusBarView);
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            ViewGroup contentChild = (ViewGroup) content.getChildAt(0);
            contentChild.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * An existing R.id.yu view is made visible and reset to transparent rather than duplicated.
     * Otherwise a new one is appended as the last child of the content view.
     */
    public static void addStatusBarPlaceholder(Activity activity) {
        ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
        View placeholder = viewGroup.findViewById(R.id.yu);
        if (placeholder != null) {
            if (placeholder.getVisibility() == View.GONE) {
                placeholder.setVisibility(View.VISIBLE);
            }
            // Color.argb(0, 0, 0, 0) is 0, a fully transparent colour.
            placeholder.setBackgroundColor(Color.argb(0, 0, 0, 0));
            return;
        }
        viewGroup.addView(createTransparentStatusView(activity));
    }

    /**
     * Height comes from the platform dimen "status_bar_height". Width is MATCH_PARENT. If the
     * identifier is 0, getDimensionPixelSize throws Resources.NotFoundException.
     */
    private static View createStatusBarView(Activity activity, int color) {
        View view = new View(activity);
        Resources resources = activity.getResources();
        int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
        int dimensionPixelSize = resources.getDimensionPixelSize(identifier);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dimensionPixelSize));
        view.setBackgroundColor(color);
        view.setId(R.id.yt);
        return view;
    }

    /**
     * Only direct ViewGroup children of android.R.id.content are changed, and plain Views are
     * skipped. clipToPadding true stops children drawing into the inset padding.
     */
    private static void fitSystemWindows(Activity activity) {
        ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                child.setFitsSystemWindows(true);
                ((ViewGroup) child).setClipToPadding(true);
            }
        }
    }

    /**
     * Below API 19 neither branch applies and nothing changes.
     */
    public static void setFullScreenLayout(Activity activity) {
        if (VERSION.SDK_INT >= 21) {
            // Colour 0 is fully transparent, so content laid out below the bar shows through it.
            activity.getWindow().setStatusBarColor(0);
            // LAYOUT_FULLSCREEN | LAYOUT_STABLE lays content out under the now fully transparent
            // bar. setSystemUiVisibility replaces earlier flags rather than adding to them.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else if (VERSION.SDK_INT >= 19) {
            // Passing the same value and mask turns on only FLAG_TRANSLUCENT_STATUS and leaves the
            // other window flags as they were.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Sized like createStatusBarView but transparent, and given id R.id.yu, which
     * addStatusBarPlaceholder looks up on later calls.
     */
    private static View createTransparentStatusView(Activity activity) {
        View view = new View(activity);
        Resources resources = activity.getResources();
        int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
        int dimensionPixelSize = resources.getDimensionPixelSize(identifier);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dimensionPixelSize));
        view.setBackgroundColor(Color.argb(0, 0, 0, 0));
        view.setId(R.id.yu);
        return view;
    }

    /**
     * Sets topMargin to the bar height, so with a 63 px bar the view starts 63 px down. A null
     * view is ignored. Params that are none of the five checked types keep their margin, but
     * setLayoutParams still runs.
     */
    public static void applyStatusBarTopMargin(View view) {
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) layoutParams;
                Context context = view.getContext();
                Resources resources = context.getResources();
                int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
                frameParams.topMargin = resources.getDimensionPixelSize(identifier);
            } else if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layoutParams;
                Context context = view.getContext();
                Resources resources = context.getResources();
                int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
                linearParams.topMargin = resources.getDimensionPixelSize(identifier);
            } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) layoutParams;
                Context context = view.getContext();
                Resources resources = context.getResources();
                int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
                relativeParams.topMargin = resources.getDimensionPixelSize(identifier);
            } else if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) layoutParams;
                Context context = view.getContext();
                Resources resources = context.getResources();
                int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
                constraintParams.topMargin = resources.getDimensionPixelSize(identifier);
            } else if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
                CoordinatorLayout.LayoutParams coordinatorParams = (CoordinatorLayout.LayoutParams) layoutParams;
                Context context = view.getContext();
                Resources resources = context.getResources();
                int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
                coordinatorParams.topMargin = resources.getDimensionPixelSize(identifier);
            }
            // Writing the params back requests a new layout pass with the changed margin.
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Same as applyStatusBarTopMargin plus an extra offset in pixels. With a 63 px bar and
     * offset = 20, topMargin becomes 83. A negative offset reduces the margin.
     */
    public static void applyStatusBarTopMarginOffset(View view, int offset) {
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) layoutParams;
                Context context = view.getContext();
                Resources resources = context.getResources();
                int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
                frameParams.topMargin = resources.getDimensionPixelSize(identifier) + offset;
            } else if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layoutParams;
                Context context = view.getContext();
                Resources resources = context.getResources();
                int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
                linearParams.topMargin = resources.getDimensionPixelSize(identifier) + offset;
            } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) layoutParams;
                Context context = view.getContext();
                Resources resources = context.getResources();
                int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
                relativeParams.topMargin = resources.getDimensionPixelSize(identifier) + offset;
            } else if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) layoutParams;
                Context context = view.getContext();
                Resources resources = context.getResources();
                int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
                constraintParams.topMargin = resources.getDimensionPixelSize(identifier) + offset;
            } else if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
                CoordinatorLayout.LayoutParams coordinatorParams = (CoordinatorLayout.LayoutParams) layoutParams;
                Context context = view.getContext();
                Resources resources = context.getResources();
                int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
                coordinatorParams.topMargin = resources.getDimensionPixelSize(identifier) + offset;
            }
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * There is no null check here, unlike the margin helpers: the view and its LayoutParams must
     * be non-null, which in practice means the view has a parent or has been given params. Any
     * previous height, including MATCH_PARENT or WRAP_CONTENT, is replaced by the bar height in
     * pixels.
     */
    public static void applyStatusBarHeight(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        Context context = view.getContext();
        Resources resources = context.getResources();
        int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
        layoutParams.height = resources.getDimensionPixelSize(identifier);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Height is the bar height plus offset. With a 63 px bar and offset = 48, the height is 111 px.
     * The same non-null preconditions apply as in applyStatusBarHeight.
     */
    public static void applyStatusBarHeightOffset(View view, int offset) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        Context context = view.getContext();
        Resources resources = context.getResources();
        int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
        layoutParams.height = resources.getDimensionPixelSize(identifier) + offset;
        view.setLayoutParams(layoutParams);
    }

    // Returns 1 for MIUI, 2 for Meizu, 3 for the system light status bar, 0 if none applied.
    public static int setDarkStatusBarMode(Activity activity) {
        // Below API 19 no attempt is made and 0 is returned.
        if (VERSION.SDK_INT >= 19) {
            if (trySetMiuiDarkIcon(activity)) {
                return 1;
            }
            // The meizuFlags path is tried only after the MIUI reflection fails, and the first
            // success ends the chain.
            if (trySetMeizuDarkIcon(activity.getWindow())) {
                return 2;
            }
            // On API 19–22 without either ROM mechanism, none of the three paths applies and the
            // result is 0.
            if (VERSION.SDK_INT >= 23) {
                // LIGHT_STATUS_BAR | LAYOUT_FULLSCREEN replaces any system UI flags set earlier,
                // including those from setFullScreenLayout.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                return 3;
            }
        }
        return 0;
    }

    /**
     * Only ORs the bit in and never clears it, unlike setMeizuDarkMode. It returns true once the
     * field is written back. Any reflection failure returns false so that setDarkStatusBarMode can
     * try the next path.
     */
    private static boolean trySetMeizuDarkIcon(Window window) {
        if (window != null) {
            try {
                WindowManager.LayoutParams attributes = window.getAttributes();
                Field darkIconField = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlagsField = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkIconField.setAccessible(true);
                meizuFlagsField.setAccessible(true);
                meizuFlagsField.setInt(attributes, darkIconField.getInt(null) | meizuFlagsField.getInt(attributes));
                window.setAttributes(attributes);
                return true;
            } catch (Exception unused) {
            }
        }
        return false;
    }

    /**
     * Passing the flag as both value and mask turns on just the dark-mode bit. Only the MIUI call
     * decides the result, because the nested try swallows a failure of the API 23 flag and true is
     * still returned.
     */
    private static boolean trySetMiuiDarkIcon(Activity activity) {
        Window window = activity.getWindow();
        if (window != null) {
            try {
                Class layoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int darkModeFlag = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParamsClass);
                window.getClass().getMethod("setExtraFlags", new Class[]{Integer.TYPE, Integer.TYPE}).invoke(window, new Object[]{Integer.valueOf(darkModeFlag), Integer.valueOf(darkModeFlag)});
                try {
                    // On API 23+ the platform light-status-bar flag is also set, which replaces
                    // any system UI flags set earlier.
                    if (VERSION.SDK_INT >= 23) {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                } catch (Exception unused) {
                }
                return true;
            } catch (Exception unused2) {
            }
        }
        return false;
    }
}
