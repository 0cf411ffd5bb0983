package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.fragment.TopicWorkFragment

/**
 * A topic's works as a feed (TopicWorkFragment), opened at a page and position of TopicActivity's
 * grid, or from the start for a flow topic.
 */
class TopicWorkActivity : BaseActivity() {
    private var containerId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = FrameLayout(this)
        containerId = savedInstanceState?.getInt(STATE_CONTAINER_ID) ?: View.generateViewId()
        root.id = containerId
        setContentView(root)
        initView()
        initData()
    }

    override fun initView() {
        title = intent.getStringExtra(EXTRA_NAME)
    }

    override fun initData() {
        val fragment = TopicWorkFragment.newInstance(intent.getStringExtra(EXTRA_ID)!!,
                intent.getIntExtra(EXTRA_PAGE, 1), intent.getIntExtra(EXTRA_POSITION, 0))
        if (supportFragmentManager.findFragmentById(containerId) == null) {
            supportFragmentManager.beginTransaction().add(containerId, fragment).commit()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_CONTAINER_ID, containerId)
    }

    override fun finish() {
        super.finish()
        com.belribex.commons.base.BaseActivity.pushHorizontal(this, false)
    }

    companion object {
        private const val EXTRA_NAME = "topicName"
        private const val EXTRA_ID = "topicId"
        private const val EXTRA_PAGE = "currentPage"
        private const val EXTRA_POSITION = "selectPosition"
        private const val STATE_CONTAINER_ID = "containerId"

        fun launch(activity: Activity, topicName: String, topicId: String, pageIndex: Int, position: Int) {
            val intent = Intent(activity, TopicWorkActivity::class.java)
            intent.putExtra(EXTRA_NAME, topicName)
            intent.putExtra(EXTRA_ID, topicId)
            intent.putExtra(EXTRA_PAGE, pageIndex)
            intent.putExtra(EXTRA_POSITION, position)
            activity.startActivity(intent)
            com.belribex.commons.base.BaseActivity.pushHorizontal(activity, true)
        }
    }
}
