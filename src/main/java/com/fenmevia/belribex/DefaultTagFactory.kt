/*
 * Builds the leading hint label, used as a lazy delegate initializer.
 */
package com.fenmevia.belribex

import com.fenmevia.belribex.entity.LabelListBean

internal object DefaultTagFactory : () -> LabelListBean {
    override fun invoke() = LabelListBean(null, "添加标签，可以让更多人看到噢~", "", false, true, false, 0, 0)
}
