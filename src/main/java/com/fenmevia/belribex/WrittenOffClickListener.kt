/*
 * Click handler that opens AccountWrittenOffActivity with request code 300, which AccountActivity
 * handles by finishing.
 */
package com.fenmevia.belribex

import android.view.View
import com.growingio.android.sdk.b.g

internal class WrittenOffClickListener(private val activity: AccountActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        g.ʻ(this, v)
        AccountWrittenOffActivity.startForResult(activity, 300)
    }
}
