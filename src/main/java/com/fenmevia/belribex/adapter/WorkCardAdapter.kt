/*
 * Shows challenge work covers in one layout, loading each thumbnail and marking voted works with a
 * badge. The badge is visible only when the adapter was built with showVoteBadge and the work's
 * isVote equals 1; otherwise it is INVISIBLE and keeps its space. Items are cast to
 * ChallengeWorkResult, so any other item type throws ClassCastException on bind.
 */
package com.fenmevia.belribex.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.ChallengeWorkResult
import com.fenmevia.belribex.loadUrl
import com.fenmevia.belribex.pins.widget.RoundImageView
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.belribex.commons.adapter.ViewFinder

/**
 * showVoteBadge is fixed at construction, so changing it takes a new adapter.
 */
class WorkCardAdapter(private val context:Context,private val showVoteBadge:Boolean ):BaseRecyclerAdapter<Any>(context){

    override fun getViewTypes(): Array<ItemViewType> {
        return arrayOf(ItemViewType(0, R.layout.iu))
    }

    override fun resolveViewType(position: Int): Int {
       return 0
    }

    override fun initItemView(view: View?, viewType: Int) {

    }

    override fun bindItem(position: Int, itemView: View?, viewType: Int, item: Any?) {
      bindCover(itemView,item as ChallengeWorkResult?)
    }

    /**
     * Views are looked up before the null check; a null work leaves the recycled view's previous
     * cover and badge in place.
     */
    private fun bindCover(view:View?,work:ChallengeWorkResult?){
       val cover = ViewFinder.findOrCacheView<RoundImageView>(view, R.id.op)
       val ivVote = ViewFinder.findOrCacheView<ImageView>(view, R.id.oo)
        if (work != null){
            cover.loadUrl(work.thumb)
            if (showVoteBadge){
                // Any other value, such as 0 or 2, hides the badge.
                if (work.isVote == 1){
                    ivVote.visibility = View.VISIBLE
                }else{
                    ivVote.visibility = View.INVISIBLE
                }
            }else{
                ivVote.visibility = View.INVISIBLE
            }
        }
    }
}
