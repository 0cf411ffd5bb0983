/*
 * Runs a search landing screen with two lists: hot-word tags laid out in a wrapping flex grid and
 * fetched from BelribexApi, and a recent-search history loaded from BelribexApi.getSearchHistory.
 * onCreateView inflates the layout, then onViewCreated wires the background tap and calls
 * initView, which must run after inflation because it reaches the views through synthetic
 * properties. Tapping a tag or a history entry hands its text to the host StickerTribeActivity's
 * search, and tapping the background hides its keyboard. The history header views textView10,
 * iv_clean and view5 are shown or hidden together, and are hidden whenever the history is empty.
 */
package com.fenmevia.belribex.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.gson.Gson
import com.fenmevia.belribex.R
import com.fenmevia.belribex.StickerTribeActivity
import com.fenmevia.belribex.adapter.StringAdapter as StickerTribeHistoryAdapter
import com.fenmevia.belribex.adapter.RoundedTextAdapter as StickerTribeTagAdapter
import com.fenmevia.belribex.base.BaseFragment
import com.fenmevia.belribex.util.AppPreferences2 as CommonPreferencesUtil
import com.fenmevia.belribex.util.BelribexApi
import kotlinx.android.synthetic.main.fb.*

class StickerTribeFragment : BaseFragment() {

    // Created on first use, once the fragment has a context.
    private val mTagAdapter by lazy { StickerTribeTagAdapter(context) }

    private val mStickerTribeHistoryAdapter by lazy { StickerTribeHistoryAdapter(context) }

    companion object

    // Acts only when the host is StickerTribeActivity; under any other activity the click does
    // nothing.
    class LayoutClickListener(private val fragment: StickerTribeFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
          val activity = fragment.activity
          if(activity is StickerTribeActivity){
              activity.hideKeyboard()
          }
        }
    }

    override fun onViewClick(view: View) {
        cl_layout.setOnClickListener(LayoutClickListener(this))
    }

    // Adds a search to the top of the history on screen; this method writes nothing to
    // preferences.
    fun addHistoryKey(string: String) {
        mStickerTribeHistoryAdapter.insertItem(0, string, true)

        // trim the history once it grows past ten entries
        if (mStickerTribeHistoryAdapter.itemCount > 10) {
            // With ten entries, a new key makes eleven, so the last and oldest entry is dropped
            // and ten remain.
            mStickerTribeHistoryAdapter.removeItem(mStickerTribeHistoryAdapter.items.last(), true)
        }
        // The first key after an empty history brings back the header views that initView or
        // iv_clean hid.
        if (textView10.visibility == View.GONE) {
            textView10.visibility = View.VISIBLE
            iv_clean.visibility = View.VISIBLE
            view5.visibility = View.VISIBLE
        }
        // Keeps the just-added key in view.
        rv_history.scrollToPosition(0)
    }

    override fun initView() {
        rv_tag.layoutManager = FlexboxLayoutManager(context)
        rv_tag.adapter = mTagAdapter
        mTagAdapter.setOnItemClickListener { _, position ->
            val activity = activity
            if (activity is StickerTribeActivity) {
                val item = mTagAdapter.getItem(position)
                // The !! throws if the tag has no name.
                activity.search(item.name!!)
            }
        }

        // Fills the tags through a callback; onHiddenChanged asks again if the list is still
        // empty.
        BelribexApi.getHotWordList(activity) { mTagAdapter.setItems(it, true) }


        val list = BelribexApi.getSearchHistory(context)
        if (list.isEmpty()) {
            textView10.visibility = View.GONE
            iv_clean.visibility = View.GONE
            view5.visibility = View.GONE
        }
        rv_history.layoutManager = LinearLayoutManager(context)
        // Without an item animator, inserts and removals at the top redraw at once.
        rv_history.itemAnimator = null

        mStickerTribeHistoryAdapter.setItems(list, false)
        // Runs when a history row asks to be deleted: removes that item, saves the remaining items
        // to preferences as JSON, and hides the header once nothing is left.
        mStickerTribeHistoryAdapter.callback = { _, aBoolean ->
            mStickerTribeHistoryAdapter.removeItem(aBoolean, true)

            CommonPreferencesUtil.getInstance(context)
            CommonPreferencesUtil.setStickerTribeHistory(Gson().toJson(mStickerTribeHistoryAdapter.items))

            if (mStickerTribeHistoryAdapter.isEmpty) {
                textView10.visibility = View.GONE
                iv_clean.visibility = View.GONE
                view5.visibility = View.GONE
            }

        }
        mStickerTribeHistoryAdapter.setOnItemClickListener { _, position ->
            val activity = activity
            if (activity is StickerTribeActivity) {
                val item = mStickerTribeHistoryAdapter.getItem(position)
                activity.search(item)
            }
        }

        rv_history.adapter = mStickerTribeHistoryAdapter
        iv_clean.setOnClickListener {
            CommonPreferencesUtil.getInstance(context)
            // Clearing stores an empty string rather than an empty JSON list.
            CommonPreferencesUtil.setStickerTribeHistory("")
            mStickerTribeHistoryAdapter.clear(true)
            textView10.visibility = View.GONE
            iv_clean.visibility = View.GONE
            view5.visibility = View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
      return  inflater.inflate(R.layout.fb, container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cl_layout.setOnClickListener(LayoutClickListener(this))
        initView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Fetches the hot words again each time the fragment is shown while the tag list is still
        // empty.
        if (!hidden && mTagAdapter.isEmpty) {
            BelribexApi.getHotWordList(activity) { mTagAdapter.setItems(it, true) }
        }
    }
}
