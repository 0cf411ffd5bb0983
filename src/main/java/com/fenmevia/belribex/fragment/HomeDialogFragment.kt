/*
 * Shows a dialog with one clickable image and a close button, built from a `HomeDialogInfo` that
 * `newInstance` stores in the arguments. Once the view exists, `onViewCreated` rounds the image
 * corners, then reads that info back to load the image and wire both clicks. `show` is replaced so
 * it can be called on an instance whose dialog state flags are set by reflection, and it adds the
 * fragment only if it is not already added. View lookups go through a per-id cache that
 * `onDestroyView` empties.
 */
package com.fenmevia.belribex.fragment

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.RouterActivity
import com.fenmevia.belribex.entity.HomeDialogInfo
import com.fenmevia.belribex.loadUrl
import com.belribex.commons.util.DrawableBuilder
import com.belribex.roundedcornerwidget.RoundedImageView

class HomeDialogFragment : DialogFragment() {

    companion object {
        /**
         * Serializes the info under the key `bindDialogContent` later reads back, so the dialog
         * content is restored with the fragment's arguments.
         */
        fun newInstance(homeDialogInfo: HomeDialogInfo): HomeDialogFragment {
            val v = HomeDialogFragment()
            val args = Bundle()
            args.putSerializable("HOME_DIALOG", homeDialogInfo)
            v.arguments = args
            return v
        }
    }

    /**
     * Created lazily by `findCachedView` and cleared in `onDestroyView`, so lookups never return
     * views from a destroyed layout.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun onStart() {
        super.onStart()
    }

    override fun show(manager: FragmentManager?, tag: String?) {
        try {
            // Looks the flags up on the direct superclass; if a field is missing, the exception is
            // only printed and the fragment is still added below.
            val dismissed = javaClass.superclass?.getDeclaredField("mDismissed")
            val shownByMe = javaClass.superclass?.getDeclaredField("mShownByMe")
            dismissed?.isAccessible = true
            shownByMe?.isAccessible = true
            dismissed?.setBoolean(this, false)
            shownByMe?.setBoolean(this, true)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        val ft = manager?.beginTransaction()
        // Skipping an already added fragment keeps a second `show` call from adding the same
        // instance twice.
        if (!this.isAdded && ft != null) {
            ft.add(this, tag).commit()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.cw, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupImageCorners()
        bindDialogContent()
    }

    private fun setupImageCorners() {
        // Gives the image view a 10f-radius transparent rectangle background.
        DrawableBuilder.create().rectangle().cornerRadius(activity, 10f).solidColor(0).into(findCachedView(R.id.iv_image) as RoundedImageView)
    }

    private fun bindDialogContent() {
        // The `!!` needs the arguments set by `newInstance`; a bare constructor call would throw
        // here.
        val dialogInfo = arguments!!.getSerializable("HOME_DIALOG") as HomeDialogInfo
        (findCachedView(R.id.iv_close) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        (findCachedView(R.id.iv_image) as RoundedImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Tapping the image routes to the info's `jumpContent` and then closes the dialog.
                RouterActivity.launchWithDefaultAdType(activity, dialogInfo.jumpContent)
                dismiss()
            }
        })
        loadUrl(findCachedView(R.id.iv_image) as RoundedImageView, dialogInfo.image)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    private fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A missing id is stored as null, so it is looked up again on the next call; without a
        // root view nothing is cached.
        var cachedView = viewCache!![id]
        if (cachedView == null) {
            val root = getView() ?: return null
            cachedView = root.findViewById<View>(id)
            viewCache!![id] = cachedView
        }
        return cachedView
    }
}
