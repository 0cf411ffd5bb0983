package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belribex.commons.util.ImageUtil
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.base.LoadingView2
import com.fenmevia.belribex.entity.ApiResult
import com.fenmevia.belribex.entity.MediaItem
import com.fenmevia.belribex.entity.PublishData
import com.fenmevia.belribex.event.DownloadModels
import com.fenmevia.belribex.net.ApiCallback
import com.fenmevia.belribex.util.AnalyticsHelper
import com.fenmevia.belribex.util.LoginClickListener
import com.fenmevia.belribex.util.PostUploader

/**
 * The finish page of a save (camera video, HD export, the photo editor's export): shows the saved
 * photo or video file and where it lies, and releases a saved picture as a work with a text and a
 * topic, for the challenge, topic or fork it was made for. Started with the saved MediaItem under
 * "data".
 */
class SaveActivity : BaseActivity() {
    var mediaItem: MediaItem? = null
    lateinit var textView: EditText
    lateinit var topicView: TextView
    lateinit var releaseView: Button
    /** The work's topic: the one it was made for, or the one picked here (SearchTopicActivity). */
    var topicName: String? = null

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        mediaItem = intent.getParcelableExtra("data")
        val path = mediaItem?.imagePath ?: mediaItem?.videoPath
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        val preview = ImageView(this)
        layout.addView(preview, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        val pathView = TextView(this)
        pathView.text = path ?: ""
        layout.addView(pathView)
        textView = EditText(this)
        textView.setHint(R.string.publish_text_hint)
        topicView = TextView(this)
        releaseView = Button(this)
        releaseView.setText(R.string.publish_release)
        // Only a picture is released: a video needs its gif and cover picture too (uploadMedia).
        if (mediaItem?.imagePath != null) {
            layout.addView(textView)
            layout.addView(topicView)
            layout.addView(releaseView)
        }
        setContentView(layout)
        if (path != null) {
            GlideApp.with(this).load(java.io.File(path)).fitCenter().into(preview)
        }
        initView()
    }

    override fun initView() {
        topicName = mediaItem?.topicName
        topicView.text = if (topicName.isNullOrEmpty()) getString(R.string.publish_topic) else "#$topicName"
        topicView.setOnClickListener { SearchTopicActivity.Launcher.start(this) }
        releaseView.setOnClickListener(object : LoginClickListener(this) {
            override fun onClickAllowed() {
                release()
            }
        })
    }

    override fun initData() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200 && resultCode == Activity.RESULT_OK && data != null) {
            topicName = data.getStringExtra("topicName")
            topicView.text = "#$topicName"
        }
    }

    /** Posts the picture as a work made for the item's challenge, topic and fork (PostUploader). */
    private fun release() {
        val item = mediaItem ?: return
        AnalyticsHelper.trackReleaseClick(this, item.type.toString())
        val publishData = PublishData()
        publishData.challengeId = item.challengeId
        publishData.topicNames = topicName
        publishData.fromTid = item.tid
        publishData.fromUid = item.fromUserId
        publishData.zipurl = item.zipPath
        // A fork carries its scale; a picture of the editor or the cut-and-paste page gives its own
        // (width / height, as the profile grid and the feed cards read it).
        publishData.scale = item.scale ?: item.imagePath?.let {
            val size = ImageUtil.decodeBounds(it)
            (size.outWidth.toFloat() / size.outHeight).toString()
        }
        val callback = object : ApiCallback<ApiResult<Any>>(ApiResult::class.java, this as LoadingView2) {
            override fun onSuccess(result: ApiResult<Any>) {
                showToast(result.msg)
                // A challenge's page reloads its participation (ChallengeActivity).
                if (!item.challengeId.isNullOrEmpty()) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(DownloadModels.Title(item.challengeId))
                }
                finish()
            }
        }
        val text = textView.text.toString()
        if (item.videoPath != null && item.gifPath != null) {
            publishData.desc = text
            PostUploader.uploadMedia(this, publishData, item.videoPath, item.gifPath, item.imagePath, callback)
        } else {
            PostUploader.uploadPost(this, publishData, item.imagePath, text, callback)
        }
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity?, item: MediaItem?) {
            if (activity == null) return
            val intent = Intent(activity, SaveActivity::class.java)
            intent.putExtra("data", item)
            activity.startActivity(intent)
        }
    }
}
