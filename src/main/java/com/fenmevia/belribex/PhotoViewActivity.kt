/*
 * Shows one image full-screen from a URL passed in the intent. start stores the URL under the
 * "url" extra and plays a vertical enter transition, and finish plays the matching vertical exit.
 * onCreate locks portrait below Android O, makes the status bar translucent, and then calls
 * initView before initData. First the image view is hidden and wired to close on tap. Then Glide
 * loads the bitmap while a non-cancelable loading dialog is showing. On success the view is
 * revealed and the dialog dismissed 500 ms later; on failure the dialog is dismissed and a short
 * toast appears.
 */
package com.fenmevia.belribex

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.fenmevia.belribex.base.BaseActivity
import com.fenmevia.belribex.util.StatusBarHelper
import com.fenmevia.belribex.widget.BgImageView
import com.fenmevia.belribex.widget.LoadingDialog
import kotlinx.android.synthetic.main.activity_photo_view.*

/**
 * 图片预览
 */

class PhotoViewActivity : BaseActivity() {

    companion object {
        /**
         * Key for the image URL extra; start writes it and initData reads it.
         */
        private var URL_KEY = "url"

        fun start(activity: Activity, url: String) {
            val intent = Intent(activity, PhotoViewActivity::class.java)
            intent.putExtra(URL_KEY, url)
            activity.startActivity(intent)
            com.belribex.commons.base.BaseActivity.pushVertical(activity, true)
        }
    }

    // Created on the first showLoading call and reused after that; it stays null until then.
    private var imageLoadingDialog: LoadingDialog? = null

    override fun finish() {
        super.finish()
        com.belribex.commons.base.BaseActivity.pushVertical(this, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Portrait is forced only on API levels below 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        setContentView(R.layout.b1)
        StatusBarHelper.makeStatusBarTranslucent(this)
        initView()
        initData()
    }

    override fun initView() {
        bgImageView.setClickListener(object : BgImageView.ClickListener {
            override fun onClick() {
                finish()
            }

        })
        // The view stays hidden until a bitmap has been set and the 500 ms delay has passed, so
        // only the loading dialog is visible during that time.
        bgImageView.visibility = View.INVISIBLE
    }

    override fun initData() {
        val url = intent.getStringExtra(URL_KEY)
        // With no url extra nothing is loaded, no dialog is shown, and the image view stays
        // invisible.
        if (url != null) {
            showLoading()
            GlideApp.with(this).asBitmap().load(url).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    if (resource != null) {
                        bgImageView.setPhotoBitmap(resource)
                        // Handler() binds to the current thread's looper, and Glide delivers
                        // target callbacks on the main thread, so the delayed reveal runs there.
                        val handler = Handler()
                        handler.postDelayed(object : Runnable {
                            override fun run() {
                                bgImageView.visibility = View.VISIBLE
                                dismissLoading()
                            }

                        }, 500)
                    }
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    // The view stays invisible on failure, so dismissing the dialog and showing
                    // the toast are the only visible results.
                    dismissLoading()
                    val text = getString(R.string.ge)
                    if (text != null) {
                        val toast = Toast.makeText(this@PhotoViewActivity, text, Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
            })
        }


    }

    override fun showLoading() {
        // Does nothing while the activity is finishing, so no dialog opens on a closing screen.
        if (!isFinishing) {
            if (imageLoadingDialog == null) {
                imageLoadingDialog = LoadingDialog(this)
                // Not cancelable, so the back key cannot close it and only dismissLoading can.
                imageLoadingDialog!!.setCancelable(false)
            }
            if (imageLoadingDialog != null) {
                if (!imageLoadingDialog!!.isShowing) {
                    imageLoadingDialog!!.show()
                }
            }
        }
    }

    override fun dismissLoading() {
        // If the activity is already finishing when loading ends, the dialog is left as it is.
        if (!isFinishing) {
            if (imageLoadingDialog != null) {
                if (imageLoadingDialog!!.isShowing) {
                    imageLoadingDialog!!.dismiss()
                }
            }
        }
    }
}
