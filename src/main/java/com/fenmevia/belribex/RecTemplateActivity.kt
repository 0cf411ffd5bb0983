/*
 * Shows a swipeable detail view of templates inside RecTemplateFragment, opened from the grid
 * screen through start() with a page number and a selected position. initData reads those extras,
 * then creates the fragment only if none is already registered under its class-name tag. On back,
 * the activity writes the fragment's current page and first visible position under the same keys
 * and returns RESULT_OK, so the caller can resume where the user stopped. The companion getters
 * expose the keys and request code so both screens agree on them.
 */
package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.fragment.RecTemplateFragment
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.ToolbarHelper
import com.belribex.commons.base.BaseActivity as TransitionUtils

class RecTemplateActivity : BaseActivity() {

  private var templateFragment: RecTemplateFragment? = null

  companion object {
    private var REQUEST_CODE = 100
    private var currentPageKey = "currentPage"
    private var selectPositionKey = "selectPosition"

    fun getCurrentPageKey() = currentPageKey

    fun getSelectPositionKey() = selectPositionKey

    fun getRequestCode() = REQUEST_CODE

    /**
     * Packs the page and position into a Bundle under the shared keys; the caller must be an
     * Activity so that the result can come back to it.
     */
    fun start(activity: Activity, page: Int, position: Int) {
      val intent = Intent(activity, RecTemplateActivity::class.java)
      val bundle = Bundle()
      bundle.putInt(getCurrentPageKey(), page)
      bundle.putInt(getSelectPositionKey(), position)
      intent.putExtras(bundle)
      // The grid screen only restores its position for results carrying this request code, so both
      // sides must use getRequestCode().
      activity.startActivityForResult(intent, getRequestCode())
      // Pairs with the false call in finish(), so opening and closing play matching horizontal
      // transitions.
      TransitionUtils.pushHorizontal(activity, true)
    }
  }

  override fun finish() {
    super.finish()
    TransitionUtils.pushHorizontal(this, false)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.c0)
    StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.e6))
    StatusBarHelper.setDarkStatusBarMode(this)
    initData()
  }

  override fun onBackPressed() {
    // Hand the current page and selected position back to the caller
    intent.putExtra(currentPageKey, templateFragment?.pageIndex)
    intent.putExtra(selectPositionKey, templateFragment?.getFirstVisiblePosition())
    setResult(Activity.RESULT_OK, intent)
    finish()
  }

  override fun initView() {

  }

  override fun initData() {
    val ivLeft = findCachedView(ResourceIds.ViewIds.layoutToolBar)!!.findViewById(R.id.ky) as ImageView
    ivLeft.setImageResource(R.drawable.vs)

    // The toolbar arrow routes through onBackPressed, so both back paths return the same result.
    ivLeft.setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        com.growingio.android.sdk.b.g.ʻ(this, view)
        onBackPressed()
      }
    })
    ToolbarHelper.setTitle(findCachedView(ResourceIds.ViewIds.layoutToolBar)!!,
      getString(R.string.mu))

    // These defaults of 1 and 0 apply when the activity was started without extras, and they match
    // the getInt fallbacks below.
    var currentPage = 1
    var selectPosition = 0
    intent.extras?.let {
      currentPage = it.getInt(currentPageKey, 1)
      selectPosition = it.getInt(selectPositionKey, 0)
    }
    val fragmentName = RecTemplateFragment::class.java.name
    // Looking the fragment up by its tag first avoids adding a second copy when the activity is
    // recreated and the fragment manager restores the old one.
    templateFragment = findFragmentByTag(fragmentName) as RecTemplateFragment?
    if (templateFragment == null) {
      templateFragment = RecTemplateFragment.newInstance(currentPage, selectPosition)
      addFragment(templateFragment!!, R.id.h5, 0, 0, fragmentName, true)
    }
  }

  private val viewCache = HashMap<Int, View?>()
  /**
   * Caches findViewById results per id; a null lookup is stored but treated as a miss, so it is
   * retried on the next call.
   */
  override fun findCachedView(id: Int): View? {
    var cachedView: View? = viewCache[id]
    if (cachedView == null) {
      cachedView = findViewById(id)
      viewCache[id] = cachedView
    }
    return cachedView
  }

}
