/*
 * Binds integer type codes into a single-layout list of tiles, each showing a type icon, a text
 * label on a rounded strip and a selection indicator. getTypeIcon and getTypeLabel each map a code
 * through a switch, falling back to a default for codes they do not list. The selected row shows
 * the indicator in place of the label, and every other row shows the label.
 */
package com.fenmevia.belribex.edit.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevia.belribex.R;
import com.belribex.commons.adapter.BaseRecyclerAdapter;
import com.belribex.commons.adapter.ItemViewType;
import com.belribex.commons.adapter.ViewFinder;
import com.belribex.commons.util.DrawableBuilder;

public final class TypeLabelAdapter extends BaseRecyclerAdapter {
    /**
     * Defaults to 0, so the first row starts selected until a caller changes it.
     */
    public int selectedPosition = 0;

    public TypeLabelAdapter(Context context) {
        super(context);
    }

    @Override
    public final ItemViewType[] getViewTypes() {
        return new ItemViewType[]{new ItemViewType(0, R.layout.fz)};
    }

    @Override
    public final int resolveViewType(int position) {
        return 0;
    }

    @Override
    public final void initItemView(View convertView, int position) {

    }

    @Override
    public final void bindItem(int position, View convertView, int viewType, Object data) {
        // Items are expected to be Integer codes; any other item type fails this cast with
        // ClassCastException.
        bindView(position, convertView, (Integer) data);
    }

    /**
     * Looks up the display string for a code. Codes 1 and 3 through 27 have their own cases, and
     * anything else, such as 2, 0 or a negative code, gets the same string as code 1.
     */
    private static String getTypeLabel(Context context, int type) {
        String str;
        switch (type) {
            case 1:
                str = context.getString(R.string.iu);
                break;
            case 3:
                str = context.getString(2131558741);
                break;
            case 4:
                str = context.getString(R.string.it);
                break;
            case 5:
                str = context.getString(R.string.id);
                break;
            case 6:
                str = context.getString(R.string.ip);
                break;
            case 7:
                str = context.getString(R.string.ig);
                break;
            case 8:
                str = context.getString(R.string.in);
                break;
            case 9:
                str = context.getString(R.string.iy);
                break;
            case 10:
                str = context.getString(R.string.ie);
                break;
            case 11:
                str = context.getString(R.string.iq);
                break;
            case 12:
                str = context.getString(R.string.io);
                break;
            case 13:
                str = context.getString(R.string.iv);
                break;
            case 14:
                str = context.getString(R.string.iz);
                break;
            case 15:
                str = context.getString(R.string.ik);
                break;
            case 16:
                str = context.getString(R.string.j1);
                break;
            case 17:
                str = context.getString(R.string.ir);
                break;
            case 18:
                str = context.getString(R.string.iw);
                break;
            case 19:
                str = context.getString(R.string.il);
                break;
            case 20:
                str = context.getString(R.string.ih);
                break;
            case 21:
                str = context.getString(R.string.ij);
                break;
            case 22:
                str = context.getString(R.string.j0);
                break;
            case 23:
                str = context.getString(R.string.ii);
                break;
            case 24:
                str = context.getString(R.string.im);
                break;
            case 25:
                str = context.getString(R.string.ix);
                break;
            case 26:
                str = context.getString(R.string.ic);
                break;
            case 27:
                str = context.getString(R.string.is);
                break;
            // Shares string iu with case 1, so unknown codes read as that type.
            default:
                str = context.getString(R.string.iu);
                break;
        }
        return str;
    }

    /**
     * Only eleven codes have their own icon; every other code, such as 1, 6 or 7, falls to f0.
     */
    private static int getTypeIcon(int type) {
        int res;
        switch (type) {
            case 4:
                res = R.drawable.ez;
                break;
            case 5:
                res = R.drawable.et;
                break;
            case 8:
                res = R.drawable.ev;
                break;
            case 9:
                res = R.drawable.f3;
                break;
            case 12:
                res = R.drawable.ew;
                break;
            case 13:
                res = R.drawable.f1;
                break;
            case 14:
                res = R.drawable.f4;
                break;
            case 15:
                res = R.drawable.eu;
                break;
            case 17:
                res = R.drawable.ex;
                break;
            case 18:
                res = R.drawable.f2;
                break;
            case 27:
                res = R.drawable.ey;
                break;
            default:
                res = R.drawable.f0;
                break;
        }
        return res;
    }

    /**
     * item must not be null: unboxing it for getTypeIcon throws NullPointerException before any
     * view is changed.
     */
    private void bindView(final int position, final View parent, Integer item) {
        ImageView imageView = (ImageView) ViewFinder.findOrCacheView(parent, R.id.oe);
        imageView.setImageResource(getTypeIcon(item));

        TextView textView = (TextView) ViewFinder.findOrCacheView(parent, R.id.a47);
        // New drawables are built on each bind rather than shared between rows.
        DrawableBuilder labelBuilder = new DrawableBuilder();
        labelBuilder.solidColor = 0x33000000;
        labelBuilder.gradientColors = null;
        // rounded bottom corners only
        GradientDrawable labelBackground = labelBuilder.cornerRadii(textView.getContext(),
                new float[]{0f, 0f, 0f, 0f, 8f, 8f, 8f, 8f}).build();
        // setBackground exists only from API 16, so older releases use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            textView.setBackgroundDrawable(labelBackground);
        } else {
            textView.setBackground(labelBackground);
        }
        // The label string comes from the view's own context, so it resolves against that
        // context's resources.
        textView.setText(getTypeLabel(textView.getContext(), item));


        View viewIndicator = ViewFinder.findOrCacheView(parent, R.id.a72);
        DrawableBuilder indicatorBuilder = new DrawableBuilder();
        indicatorBuilder.solidColor = 0xBFFF5D79;
        indicatorBuilder.gradientColors = null;
        // 8 dp in pixels rounded half up: at density 1.5 this is 12.0 + 0.5, truncated to 12.
        indicatorBuilder.cornerRadius = (int) (viewIndicator.getContext().getResources().getDisplayMetrics().density * 8.0F + 0.5F);
        GradientDrawable indicatorBackground = indicatorBuilder.build();
        // Same API 16 split as the label background above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            viewIndicator.setBackgroundDrawable(indicatorBackground);
        } else {
            viewIndicator.setBackground(indicatorBackground);
        }

        // Both views get a visibility on every bind, so a recycled row never keeps the previous
        // selection; INVISIBLE keeps each view's space, so the row does not resize.
        if (selectedPosition == position) {
            viewIndicator.setVisibility(View.VISIBLE);
            textView.setVisibility(View.INVISIBLE);
        } else {
            viewIndicator.setVisibility(View.INVISIBLE);
            textView.setVisibility(View.VISIBLE);
        }
    }
}
