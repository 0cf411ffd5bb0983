package com.fenmevia.belribex.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.belribex.commons.adapter.BaseRecyclerAdapter
import com.belribex.commons.adapter.ItemViewType
import com.bumptech.glide.Glide
import com.fenmevia.belribex.R
import com.fenmevia.belribex.entity.ChallengeDetailResult

/** The entries shown on a challenge's detail page (ChallengeActivity): one thumbnail each. */
class ChallengeWorkAdapter(context: Context) : BaseRecyclerAdapter<ChallengeDetailResult.ParticipationBean>(context) {
    override fun getViewTypes(): Array<ItemViewType> = arrayOf(ItemViewType(0, R.layout.challenge_work_item))

    override fun resolveViewType(position: Int): Int = 0

    override fun initItemView(itemView: View, viewType: Int) {}

    override fun bindItem(position: Int, itemView: View, viewType: Int, data: ChallengeDetailResult.ParticipationBean?) {
        val thumb = data?.thumb ?: data?.image ?: return
        Glide.with(itemView).load(thumb).into(itemView as ImageView)
    }
}
