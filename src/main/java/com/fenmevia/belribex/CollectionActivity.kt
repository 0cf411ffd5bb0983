package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.belribex.commons.base.BaseActivity.pushHorizontal
import com.fenmevia.belribex.fragment.CollectTemplateFragment
import com.fenmevia.belribex.fragment.StickerCollectionFragment
import kotlinx.android.synthetic.main.ai.*

/**
 * A user's collections (belribex://favorite?uid=, the profile's collection entry): two tabs, the
 * collected templates and the collected stickers of the user [uidExtraKey].
 */
class CollectionActivity : BaseTabActivity() {

    override fun initData() {
        super.initData()
        val uid = intent.getStringExtra(uidExtraKey) ?: ""
        layoutToolBar.findViewById<TextView>(R.id.a23).setText(R.string.collection_title)
        mTitles = arrayOf(getString(R.string.collection_tab_template), getString(R.string.collection_tab_sticker))
        mFragmentList.add(CollectTemplateFragment.newInstance(uid))
        mFragmentList.add(StickerCollectionFragment.newInstance(uid))
        tabLayout.setViewPager(vpFragment, mTitles)
        mFragmentAdapter.notifyDataSetChanged()
    }

    companion object {
        private const val uidExtraKey = "uid"

        fun start(activity: Activity, uid: String) {
            val intent = Intent(activity, CollectionActivity::class.java)
            intent.putExtra(uidExtraKey, uid)
            activity.startActivity(intent)
            pushHorizontal(activity, true)
        }
    }
}
