/*
 * Handles the reply to a collect toggle on one row of the work feed. On success it flips that
 * row's isCollect between 1 and 0, redraws the row, and shows a cancelled or success message
 * unless showPromoDialogIfNeeded returns true. On error it toasts the server message when the body
 * carries one.
 */
package com.fenmevia.belribex.fragment

import android.widget.Toast
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.FragmentHelper
import java.lang.reflect.Type

class CollectCallback(private val fragment: WorkFeedFragment2, private val position: Int, type: Type) : ApiCallback<ApiResult<Void>>(type) {
    override fun onSuccess(o: ApiResult<Void>) {
        onResult(o)
    }

    private fun onResult(apiResult: ApiResult<Void>) {
        val list = fragment.mWorkAdapter.value.items
        // The position was captured when the request was sent; if the list has since shrunk past
        // it, nothing changes.
        if (list.isNotEmpty() && list.size > position) {
            val disableCollectTutorial = FragmentHelper.showPromoDialogIfNeeded(fragment.requireActivity(), fragment.requireActivity().supportFragmentManager)
            val work = list[position]
            if (work.isCollect == 1) {
                work.isCollect = 0
            } else {
                work.isCollect = 1
            }
            fragment.mWorkAdapter.value.replaceItem(work, work)
            if (!disableCollectTutorial) {
                // The flag is already flipped here, so 0 means the item was just uncollected.
                if (work.isCollect == 0) {
                    fragment.mStickerToast.showCancelled(fragment.requireActivity(), apiResult.msg)
                } else {
                    fragment.mStickerToast.showSuccess(fragment.requireActivity(), apiResult.msg)
                }
            }
        }
    }

    override fun onError(error: com.lzy.okgo.model.Response<ApiResult<Void>>?) {
        super.onError(error)
        if (error != null) {
            val apiResult = error.body() as ApiResult<*>?
            if (apiResult != null) {
                val msg = apiResult.msg
                if (msg != null) {
                    val toast = Toast.makeText(fragment.activity, msg, Toast.LENGTH_SHORT)
                    toast.show()
                    com.growingio.android.sdk.b.g.ʻ(toast)
                }
            }
        }
    }
}
