package com.fenmevia.belribex

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.edit.CreativeFragment
import com.fenmevia.belribex.fragment.DiscoverFragment
import com.fenmevia.belribex.fragment.MainTabFragment
import com.fenmevia.belribex.fragment.ProfileFragment
import com.fenmevia.belribex.util.AlarmHelper
import com.fenmevia.belribex.util.UserSession
import com.fenmevia.belribex.widget.RedDotViewImageView

/**
 * The main screen of a signed-in user: the tab screens over a bottom tab bar. A tab's screen is
 * added the first time it is chosen and is hidden, not removed, when another tab is chosen.
 */
class MainActivity : BaseActivity() {
    /**
     * One bottom tab: its label, the id of its icon (which can carry a red dot) and how its
     * screen is made.
     */
    private class Tab(val label: String, val iconId: Int, val newScreen: () -> Fragment)

    private val tabs: List<Tab> = listOf(
        Tab("首页", View.NO_ID, { MainTabFragment() }),
        Tab("发现", View.NO_ID, { DiscoverFragment() }),
        Tab("创作", View.NO_ID, { CreativeFragment.newInstance() }),
        Tab("我的", ResourceIds.ViewIds.ivProfile, {
            ProfileFragment().apply { arguments = Bundle().apply { putBoolean("isOtherProfile", false) } } })
    )
    private lateinit var tabBar: LinearLayout
    private var selectedTab = -1
    var pendingMessageOpen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initData()
        selectTab(savedInstanceState?.getInt(KEY_TAB) ?: 0)
    }

    override fun initView() {
        val root = FrameLayout(this)
        root.addView(FrameLayout(this).apply { id = R.id.container })
        tabBar = LinearLayout(this).apply { setBackgroundColor(0xffffffff.toInt()) }
        val height = (50 * resources.displayMetrics.density).toInt()
        tabs.forEachIndexed { index, tab ->
            val item = FrameLayout(this).apply { setOnClickListener { selectTab(index) } }
            item.addView(RedDotViewImageView(this).apply { id = tab.iconId })
            item.addView(TextView(this).apply {
                text = tab.label
                gravity = Gravity.CENTER
            })
            tabBar.addView(item, LinearLayout.LayoutParams(0, height, 1f))
        }
        root.addView(tabBar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM))
        setContentView(root)
    }

    /**
     * Each tab's screen loads its own data. For a signed-in user PollingService polls the unread
     * counts, VIP date and user info (it cancels its own alarm once the user is signed out).
     */
    override fun initData() {
        if (UserSession.isLoggedIn(this)) {
            AlarmHelper.startAlarm(this, POLLING_SECONDS, PollingService::class.java, PollingService::class.java.name)
        }
    }

    /** The profile tab loads the signed-in user; a tap on its cover picks a photo to upload as the new cover. */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is ProfileFragment) fragment.apply { listener = profileListener; reloadOwnProfile() }
    }

    private val profileListener = object : ProfileFragment.ProfileListener {
        override fun onBack() {}
        override fun onAction() = SelectPhotoActivity.start(this@MainActivity, null, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val path = data?.getStringExtra("extraPhotoPath")
        if (requestCode == 500 && resultCode == RESULT_OK && path != null) {
            (supportFragmentManager.findFragmentByTag(KEY_TAB + 3) as? ProfileFragment)?.uploadCover(path)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_TAB, selectedTab)
    }

    fun selectTab(index: Int) {
        if (index !in tabs.indices) return
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        var added: Fragment? = null
        for (i in tabs.indices) {
            val screen = manager.findFragmentByTag(KEY_TAB + i)
            if (i != index) {
                if (screen != null) transaction.hide(screen)
            } else if (screen == null) {
                added = tabs[i].newScreen()
                transaction.add(R.id.container, added, KEY_TAB + i).hide(added)
            } else {
                transaction.show(screen)
            }
        }
        transaction.commitNowAllowingStateLoss()
        // a new screen is shown in a second step, so that it hears it became visible (onHiddenChanged)
        added?.let { manager.beginTransaction().show(it).commitNowAllowingStateLoss() }
        for (i in 0 until tabBar.childCount) tabBar.getChildAt(i).isSelected = i == index
        selectedTab = index
    }

    /**
     * Moves the tab bar, and the screen's bottom layout [view] with it, down out of sight as a
     * feed scrolls on by [dy] and back up as it scrolls back.
     */
    fun adjustTranslation(dy: Int, view: View) {
        val y = (tabBar.translationY + dy).coerceIn(0f, tabBar.height.toFloat())
        tabBar.translationY = y
        view.translationY = y
    }

    /** Brings the tab bar fully back into sight. */
    fun showTabBar() {
        tabBar.translationY = 0f
    }

    companion object {
        private const val KEY_TAB = "tab"
        private const val POLLING_SECONDS = 60
    }
}
