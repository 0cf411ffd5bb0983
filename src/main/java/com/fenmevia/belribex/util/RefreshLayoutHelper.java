/*
 * Applies a fixed four-entry color scheme, with the first color repeated last, to the given
 * RefreshLayout.
 */
package com.fenmevia.belribex.util;

import com.fenmevia.belribex.R;
import com.belribex.commons.refresh.RefreshLayout;

public final class RefreshLayoutHelper {
    public static void setRefreshColors(RefreshLayout refreshLayout) {
        refreshLayout.setColorSchemeResources(R.color.bu, R.color.e0, R.color.dz, R.color.bu);
    }
}
