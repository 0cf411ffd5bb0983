package com.fenmevia.belribex

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.fenmevia.belribex.adapter.ContactAdapter
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.ContactUserResult
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.ApiRequests
import com.fenmevia.belribex.util.AppPreferences
import com.fenmevia.belribex.util.ContactsLoader
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.util.ToolbarHelper
import com.belribex.commons.base.BaseActivity as ActivityTransition

/**
 * Phone contacts (READ_CONTACTS is granted by FindFriendActivity before it opens this screen): the
 * 11-digit numbers go to the server, which answers which of them are users. Users open their
 * profile; the others get an SMS invite with the user's share link.
 */
class ContactActivity : BaseActivity() {

    private lateinit var mContactAdapter: ContactAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.e6))
        StatusBarHelper.setDarkStatusBarMode(this)
        initView()
        initData()
    }

    override fun initView() {
        val layoutToolBar = findViewById<View>(R.id.layoutToolBar)
        ToolbarHelper.setTitle(layoutToolBar, getString(R.string.dz))
        val ivLeft = layoutToolBar.findViewById<ImageView>(R.id.ky)
        ivLeft.setImageResource(R.drawable.vs)
        ivLeft.setOnClickListener { finish() }
        mContactAdapter = ContactAdapter(this)
        mContactAdapter.listener = object : ContactAdapter.OnContactActionListener {
            override fun onBelribexClick(uid: String) {
                ProfileActivity.start(this@ContactActivity, uid, null)
            }

            override fun onInviteClick(mobile: String, uid: String) {
                val text = getString(R.string.o3) + " " + (AppPreferences.getShareUserUrl() ?: "") + uid
                startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$mobile")).putExtra("sms_body", text))
            }
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mContactAdapter
    }

    override fun initData() {
        val loader = ContactsLoader(this)
        loader.setCallback { contacts -> if (!contacts.isNullOrEmpty()) matchContacts(contacts.joinToString(",", "[", "]")) }
        supportLoaderManager.initLoader(0, null, loader)
    }

    /** Posts the contacts as a JSON array of {name, mobile} (ContactInfo.toString) under "contacts". */
    private fun matchContacts(contactsJson: String) {
        ApiRequests.newPostRequest(this, "contact/match")
                .tag(this)
                .params("contacts", contactsJson)
                .execute(object : ApiCallback<ApiResult<ContactUserResult>>(ApiResult::class.java, this) {
                    override fun onSuccess(result: ApiResult<ContactUserResult>) {
                        val list = result.dataList
                        if (list != null) mContactAdapter.setItems(list, true)
                    }
                })
    }

    override fun finish() {
        super.finish()
        ActivityTransition.pushHorizontal(this, false)
    }
}
