package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belribex.commons.base.BaseActivity
import com.fenmevia.belribex.entity.MediaItem

/**
 * The end of a save (camera video, HD export): shows the saved photo or video file and where it
 * lies. Started with the saved MediaItem under "data".
 */
class SaveActivity : BaseActivity() {
    var mediaItem: MediaItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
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
        setContentView(layout)
        if (path != null) {
            GlideApp.with(this).load(java.io.File(path)).fitCenter().into(preview)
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
