/*
 * Shows a CategoryFragment for one category on its own screen and sends the fragment's page and
 * selection back to the screen that opened it. A fragment opens it through start, which puts the
 * category, page and selection into extras and asks for a result. initData reads those extras back
 * with defaults, sets the toolbar and adds the fragment once. The back button writes the
 * fragment's current page index and selected position into the intent and returns it as RESULT_OK.
 * Opening and closing both play the horizontal push transition.
 */
package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.widget.ImageView
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.entity.Category
import com.fenmevia.belribex.fragment.CategoryFragment
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.ToolbarHelper
import com.belribex.commons.base.BaseActivity as TransitionUtil

class DiscoverCategoryDetailActivity : BaseActivity() {

    companion object Launcher {
        fun start(
            fragment: Fragment,
            category: Category?,
            currentPage: Int,
            selectPosition: Int
        ) {
            // The intent is built from the host activity, but startActivityForResult is called on
            // the fragment, so the result for request code 200 goes back to that fragment.
            val intent = Intent(fragment.activity, DiscoverCategoryDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("category", category)
            bundle.putInt("currentPage", currentPage)
            bundle.putInt("selectPosition", selectPosition)
            intent.putExtras(bundle)
            fragment.startActivityForResult(intent, 200)
            // Runs right after the launch so the forward horizontal transition plays; finish plays
            // the reverse one.
            TransitionUtil.pushHorizontal(fragment.activity, true)
        }
    }

    private var categoryFragment: CategoryFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.c0)

        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.e6))
        StatusBarHelper.setDarkStatusBarMode(this)

        initData()
    }

    override fun initView() {}

    override fun initData() {
        //设置toolbar
        val ivLeft = findViewById<android.view.View>(R.id.layoutToolBar).findViewById<ImageView>(R.id.ky)
        ivLeft.setImageResource(R.drawable.vs)
        ivLeft.setOnClickListener {
            onBackPressed()
        }

        // These are the values used when no extras were passed: no category, page 1 and position
        // 0.
        var category: Category? = null
        var currentPage = 1
        var selectPosition = 0
        val extras = intent.extras
        if (extras != null) {
            category = extras.getParcelable("category")
            currentPage = extras.getInt("currentPage", 1)
            selectPosition = extras.getInt("selectPosition", 0)
        }

        // The toolbar title is left unchanged when there is no category or no category name.
        if (category !=null && category.categoryName !=null){
            ToolbarHelper.setTitle(findViewById(R.id.layoutToolBar), category.categoryName)
        }

        // If a fragment with this tag already exists, it is reused rather than a second one being
        // added.
        val fragmentTag = CategoryFragment::class.java!!.getName()
        categoryFragment = findFragmentByTag(fragmentTag) as CategoryFragment?
        if (null == categoryFragment) {
            categoryFragment = CategoryFragment.Factory.newInstance(category, currentPage, selectPosition, false)
            addFragment(
                categoryFragment!!, R.id.h5,
                fragmentTag, true
            )
        }

    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so the reverse horizontal transition goes with the close.
        TransitionUtil.pushHorizontal(this, false)
    }

    override fun onBackPressed() {
        // The launching intent is returned with these keys overwritten, so the caller reads the
        // fragment's current state under the same names it sent.
        intent.putExtra("currentPage", categoryFragment?.pageIndex)
        intent.putExtra("selectPosition", categoryFragment?.getSelectPosition())
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

}
