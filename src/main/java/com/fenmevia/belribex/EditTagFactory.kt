/*
 * Builds the leading edit label shown once real labels exist.
 */
package com.fenmevia.belribex

import com.fenmevia.belribex.entity.LabelListBean

internal object EditTagFactory : () -> LabelListBean {
    override fun invoke() = LabelListBean(null, "编辑标签", "", false, false, true, 0, 0)
}
