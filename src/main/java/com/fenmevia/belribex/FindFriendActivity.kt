/*
 * Shows recommended daren lists in a tabbed pager and lets the user find friends through contacts
 * or by sharing a personal link to QQ or WeChat. onCreate styles the status bar, then initView
 * wires the toolbar and initData sets up the share listener, the tab clicks and an empty pager
 * before loadRecommendCategories fetches the categories. applyCategories then fills the shared
 * fragment list and tab titles and stores applyUrl for the toolbar's right button. A denied
 * contacts request can set needsRefresh, which onResume consumes to ask again, and share results
 * come back through onActivityResult to mShareListener.
 */
package com.fenmevia.belribex

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.Pair
import android.view.View
import android.widget.ImageView
import com.fenmevia.belribex.adapter.FragmentListAdapter
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.CategoryResult
import com.fenmevia.belribex.fragment.DarenListFragment
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.ConfigLoader
import com.fenmevia.belribex.util.AppPreferences
import com.fenmevia.belribex.util.ShareHelper
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.ToolbarHelper
import com.fenmevia.belribex.util.UserSession
import com.fenmevia.belribex.widget.PermissionDialog
import com.fenmevia.belribex.widget.ToastHelper
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.belribex.commons.base.BaseActivity as ActivityTransition
import com.belribex.commons.base.PermissionHelper
import kotlinx.android.synthetic.main.am.*

/**
 * 推荐达人
 */
class FindFriendActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mFragmentList: ArrayList<Fragment>
    private lateinit var mFragmentAdapter: FragmentListAdapter
    // Set only by applyCategories from the category response; while it is null, tapping the
    // toolbar's right text does nothing.
    private var applyUrl : String? = null
    private lateinit var mShareListener: UMShareListener
    // Set by the rationale dialog's confirm callback and cleared by onResume right after it
    // repeats the permission request, so each confirm leads to one new request.
    private var needsRefresh : Boolean = false

    override fun finish() {
        super.finish()
        // Plays the exit transition after every finish, pairing with the push using true when
        // ContactActivity is opened.
        ActivityTransition.pushHorizontal(this, false)
    }

    // 请求通讯录权限，授权后打开通讯录页面
    private fun requestContactsPermission() {
        PermissionHelper.from(this@FindFriendActivity)
                .setRequestCode(10005.toShort())
                .setPermissions(Manifest.permission.READ_CONTACTS)
                .request(object : PermissionHelper.PermissionListener {
                    override fun onGranted(permissions: List<String>?) {
                        // The contacts page opens only if READ_CONTACTS is in the granted list; a
                        // null list opens nothing.
                        if (permissions != null && permissions.contains(Manifest.permission.READ_CONTACTS)) {
                            startActivity(Intent(this@FindFriendActivity, ContactActivity::class.java))
                            ActivityTransition.pushHorizontal(this@FindFriendActivity, true)
                        }
                    }

                    override fun onDenied(deniedPermissions: List<Pair<String, Boolean>>) {
                        showPermissionRationale(deniedPermissions)
                    }
                })
    }

    private fun showPermissionRationale(deniedPermissions: List<Pair<String, Boolean>>) {
        // Keeps only denied permissions whose Boolean flag is true, and shows no dialog if none
        // remain. Only the first kept permission is named, so two kept entries still give one
        // dialog.
        val canShowRationale = ArrayList<String>()
        for (pair in deniedPermissions) {
            if (pair.second)
                canShowRationale.add(pair.first)
        }
        if (canShowRationale.isEmpty()) {
            return
        }
        val dialog = PermissionDialog(this)
        // Not cancelable, so the dialog closes through its confirm or cancel callbacks; cancel
        // leaves needsRefresh false and nothing more is requested.
        dialog.setCancelable(false)
        dialog.setPermission(canShowRationale[0]).setCallback(object:PermissionDialog.PermissionCallback{
            override fun onConfirm() {
                // 返回页面时重新请求权限
                needsRefresh = true;
            }

            override fun onCancel() {
            }
        }).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.am)
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.e6))
        StatusBarHelper.setDarkStatusBarMode(this)
        initView()
        initData()
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, but acts only after the rationale dialog was confirmed.
        if(needsRefresh){
            requestContactsPermission()
            needsRefresh = false
        }
    }

    override fun initView() {
        ToolbarHelper.setTitle(layoutToolBar, getString(R.string.dz))
        val ivLeft = layoutToolBar.findViewById<ImageView>(R.id.ky)
        ivLeft.setImageResource(R.drawable.vs)
        ivLeft.setOnClickListener { finish() }
        val applyTextView = ToolbarHelper.setRightText(layoutToolBar, getString(R.string.b1), ContextCompat.getColor(this, R.color.bm))
        applyTextView.setOnClickListener {
            val url = applyUrl
            if (url != null) {
                WebActivity.start(this, url)
            }
        }
    }

    override fun initData() {
        //友盟分享监听器
        mShareListener = object : UMShareListener {
            override fun onResult(platform: SHARE_MEDIA) {
                ToastHelper.makeToast(this@FindFriendActivity, R.string.o1, 3000).show()
            }

            override fun onError(platform: SHARE_MEDIA, t: Throwable) {
                ToastHelper.makeToast(this@FindFriendActivity, R.string.ny, 3000).show()
            }

            override fun onCancel(platform: SHARE_MEDIA) {
                ToastHelper.makeToast(this@FindFriendActivity, R.string.nx, 3000).show()
            }

            override fun onStart(platform: SHARE_MEDIA) {
            }
        }

        ivTabContact.setOnClickListener(this)
        ivTabSina.setOnClickListener(this)
        ivTabWechat.setOnClickListener(this)
        ivTabQQ.setOnClickListener(this)

        // Starts empty and is shared by reference with the adapter, so applyCategories can append
        // fragments later and only has to notify the adapter.
        mFragmentList = arrayListOf()
        mFragmentAdapter = FragmentListAdapter(supportFragmentManager, mFragmentList)
        // Keeps up to five pages on each side of the current one alive instead of recreating them
        // while swiping.
        vpFindFriend.offscreenPageLimit = 5
        vpFindFriend.adapter = mFragmentAdapter
        loadRecommendCategories()
    }

    /**
     * 处理友盟分享回调
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result on to UMShareAPI, which handles share results for this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View) {
        when (v.id) {
            //点击通讯录添加朋友
            R.id.ivTabContact -> requestContactsPermission()
            //点击QQ好友
            R.id.ivTabQQ -> {
                // Nothing happens when getShareKey returns null, which is when no uid is stored.
                // The WeChat branch below works the same way with SHARE_MEDIA.WEIXIN.
                val shareUrl = getShareKey()
                if (shareUrl != null) {
                    val loginInfo = UserSession.getLoginInfo(this)
                    // The avatar becomes the share thumbnail only when it is present and not
                    // blank; otherwise the link is shared without one.
                    if (loginInfo != null && loginInfo.uAvatar != null && !loginInfo.uAvatar!!.isBlank()) {
                        ShareHelper.shareWebLinkWithThumb(this@FindFriendActivity, loginInfo.uAvatar!!, shareUrl, getString(R.string.o5), getString(R.string.o3), SHARE_MEDIA.QQ, mShareListener)
                    } else {
                        ShareHelper.shareWebLink(this@FindFriendActivity, shareUrl, getString(R.string.o5), getString(R.string.o3), SHARE_MEDIA.QQ, mShareListener)
                    }
                }
            }
            //点击微信好友
            R.id.ivTabWechat -> {
                val shareUrl = getShareKey()
                if (shareUrl != null) {
                    val loginInfo = UserSession.getLoginInfo(this)
                    if (loginInfo != null && loginInfo.uAvatar != null && !loginInfo.uAvatar!!.isBlank()) {
                        ShareHelper.shareWebLinkWithThumb(this@FindFriendActivity, loginInfo.uAvatar!!, shareUrl, getString(R.string.o5), getString(R.string.o3), SHARE_MEDIA.WEIXIN, mShareListener)
                    } else {
                        ShareHelper.shareWebLink(this@FindFriendActivity, shareUrl, getString(R.string.o5), getString(R.string.o3), SHARE_MEDIA.WEIXIN, mShareListener)
                    }
                }
            }
        }
    }

    // Appends the uid to a base URL. The preference value wins, and the config's shareView.user is
    // read only when that value is null. For example, base "p/" and uid "42" give "p/42".
    private fun getShareKey(): String? {
        val uid = UserSession.getUid(this)
        return if (uid == null) {
            null
        } else {
            var shareUrl: String? = null
            shareUrl = AppPreferences.getShareUserUrl()
            if (shareUrl == null)
                shareUrl = ConfigLoader.loadConfig(this).shareView!!.user
            shareUrl + uid
        }
    }

    private fun loadRecommendCategories() {
        // Only onSuccess is overridden here, so when the call fails applyCategories is not run and
        // the pager stays empty.
        ApiRequests.newGetRequest(applicationContext, "recommend/daren/category")
                .tag(this)
                .execute(object : ApiCallback<ApiResult<CategoryResult>>(ApiResult::class.java) {
                    override fun onSuccess(apiResult: ApiResult<CategoryResult>) {
                        applyCategories(apiResult.getData())
                    }
                })
    }

    private fun applyCategories(result: CategoryResult?) {
        // A null result changes nothing; a null or empty category list still stores applyUrl but
        // adds no tabs.
        result?.let {
            applyUrl = it.applyUrl
            val categories = it.category
            if (!categories.isNullOrEmpty()) {
                // Titles and fragments are filled in the same order, so title i labels page i. For
                // example, three categories give three titles and three DarenListFragments. A
                // category with a null name or id throws at !!.
                val titles = Array(categories.size, { "" })
                for (i in categories.indices) {
                    val item = categories[i]
                    titles[i] = item.name!!
                    mFragmentList.add(DarenListFragment.newInstance(item.categoryId!!))
                }
                // Binds the titles to the pager, then tells the adapter about the fragments just
                // appended.
                tabLayout.setViewPager(vpFindFriend, titles)
                mFragmentAdapter.notifyDataSetChanged()
            }
        }
    }

    companion object
}
