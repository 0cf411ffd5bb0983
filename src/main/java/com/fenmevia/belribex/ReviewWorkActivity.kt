/*
 * Hosts a single ChallengeResultFragment under a toolbar that has a back button and the challenge
 * name as its title. start packs the challenge type, id, name, current page and selected position
 * into a Bundle, and initData reads them back and passes all but the name to the fragment.
 * initView is empty, so all setup happens in initData.
 */
package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.fragment.ChallengeResultFragment
import com.fenmevia.belribex.fragment.TopicWorkFragment
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.ToolbarHelper
import com.belribex.commons.base.BaseActivity as ActivityAnimUtil

/**
 * 查看参赛的作品
 *
 */
class ReviewWorkActivity : BaseActivity() {

    /**
     * Holds the fragment found under the tag or the one newly created in initData.
     */
    private var workFragment: ChallengeResultFragment? = null

    /**
     * Pairs with the pushHorizontal(activity, true) call in start, so leaving uses the opposite
     * direction to entering.
     */
    override fun finish() {
        super.finish()
        ActivityAnimUtil.pushHorizontal(this, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.c0)
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.e6))
        StatusBarHelper.setDarkStatusBarMode(this)
        initData()
    }

    override fun initView() {

    }

    override fun initData() {
        val layout = findViewById<View>(ResourceIds.ViewIds.layoutToolBar)
        val imageView = layout.findViewById<View>(R.id.ky) as ImageView
        imageView.setImageResource(R.drawable.vs)
        imageView.setOnClickListener { onBackPressed() }

        val bundle = intent.extras
        val challengeName = bundle.getString(EXTRA_CHALLENGE_NAME)
        ToolbarHelper.setTitle(findViewById(ResourceIds.ViewIds.layoutToolBar),
                challengeName)
        // When an extra is missing, the defaults are type 0, page 1 and position 0.
        val type = bundle.getInt(EXTRA_TYPE, 0)
        val challengeId = bundle.getString(EXTRA_CHALLENGE_ID)
        val currentPage = bundle.getInt(EXTRA_CURRENT_PAGE, 1)
        val selectPosition = bundle.getInt(EXTRA_SELECT_POSITION, 0)
        val fragmentTag = TopicWorkFragment::class.java.name
        // Reuses the fragment found under this tag, for example after the activity is recreated,
        // so it is not added a second time. The lookup and addFragment must use the same tag.
        workFragment = findFragmentByTag(fragmentTag) as ChallengeResultFragment?
        if (workFragment == null) {
            // Only a newly created fragment receives these values, while one found under the tag
            // keeps its own arguments.
            workFragment = ChallengeResultFragment.newInstance(type, challengeId,
                    currentPage, selectPosition)
            addFragment(workFragment!!, R.id.h5, 0, 0,
                    fragmentTag, true)
        }
    }

    companion object Launcher {

        private val EXTRA_TYPE = "type"
        private val EXTRA_CHALLENGE_ID = "challengeId"
        private val EXTRA_CHALLENGE_NAME = "challengeName"
        private val EXTRA_CURRENT_PAGE = "currentPage"
        private val EXTRA_SELECT_POSITION = "selectPosition"

        /**
         * The keys written here must match those read in initData, and the values are put in a
         * Bundle that is then added to the Intent extras.
         */
        fun start(activity: Activity, type: Int,
                  challengeId: String, challengeName: String,
                  currentPage: Int, selectPosition: Int) {
            val intent = Intent(activity, ReviewWorkActivity::class.java)
            val bundle = Bundle()
            bundle.putInt(EXTRA_TYPE, type)
            bundle.putString(EXTRA_CHALLENGE_ID, challengeId)
            bundle.putString(EXTRA_CHALLENGE_NAME, challengeName)
            bundle.putInt(EXTRA_CURRENT_PAGE, currentPage)
            bundle.putInt(EXTRA_SELECT_POSITION, selectPosition)
            intent.putExtras(bundle)
            activity.startActivity(intent)
            ActivityAnimUtil.pushHorizontal(activity, true)
        }
    }
}
