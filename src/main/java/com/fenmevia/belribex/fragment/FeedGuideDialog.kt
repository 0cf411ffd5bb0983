/*
 * Shows a guide dialog that cannot be closed by the back key, an outside touch or cancel, only by
 * one of its three buttons. showWithCallbacks stores three callbacks and then shows the dialog,
 * and each button dismisses it and invokes its own callback. The callbacks live only in fields, so
 * an instance shown through plain show, or recreated without them, just dismisses on click.
 * onViewCreated styles the backgrounds and binds the buttons once the view exists.
 */
package com.fenmevia.belribex.fragment

import android.content.DialogInterface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.ResourceIds
import com.belribex.commons.util.DrawableBuilder

class FeedGuideDialog : DialogFragment() {

    private var feedCallback: (() -> Unit)? = null
    private var markCallback: (() -> Unit)? = null
    private var closeCallback: (() -> Unit)? = null

    fun showWithCallbacks(manager: android.support.v4.app.FragmentManager?, tag: String?,
                          feedCb: () -> Unit, markCb: () -> Unit, closeCb: () -> Unit) {
        this.feedCallback = feedCb
        this.markCallback = markCb
        this.closeCallback = closeCb
        show(manager, tag)
    }

    /**
     * Failures of the reflection are only printed, and the fragment is still added. Nothing is
     * added when manager is null or the fragment is already added.
     */
    override fun show(manager: android.support.v4.app.FragmentManager?, tag: String?) {
        // Set DialogFragment's internal show state via reflection before adding it
        try {
            val superFragmentDismissedField = javaClass.superclass?.getDeclaredField("mDismissed")
            val superFragmentShownByMeField = javaClass.superclass?.getDeclaredField("mShownByMe")
            superFragmentDismissedField?.isAccessible = true
            superFragmentShownByMeField?.isAccessible = true
            superFragmentDismissedField?.setBoolean(this, false /*dismissed*/)
            superFragmentShownByMeField?.setBoolean(this, true /*shownByMe*/)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        val transaction = manager?.beginTransaction()
        if (!isAdded && transaction != null) {
            transaction.add(this, tag)
            transaction.commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theme 0 keeps the default dialog theme while the title area is removed.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.cx, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureDialog()
        bindClickListeners()
    }

    private fun configureDialog() {
        // This is read in onViewCreated, after DialogFragment has created the dialog, so it is not
        // null here.
        val d = dialog
        // Being non-cancelable, together with the back-key listener, leaves the buttons as the
        // only way out.
        d.setCancelable(false)
        d.setCanceledOnTouchOutside(false)
        d.setOnKeyListener(BackKeyListener())

        // A rounded panel background goes behind the content. The two buttons below get a gradient
        // fill and an outlined, transparent fill, both with smaller corners.
        DrawableBuilder.create()
                .rectangle()
                .cornerRadius(activity, 12f)
                .solidColor(-0x1)
                .into(view!!.findViewById<View>(ResourceIds.ViewIds.view_bg))

        DrawableBuilder.create()
                .gradient(GradientDrawable.Orientation.LEFT_RIGHT,
                        0xffff5d78.toInt(),
                        0xffff5a94.toInt())
                .cornerRadius(requireContext(), 7f)
                .into(view!!.findViewById<TextView>(ResourceIds.ViewIds.tv_good))

        DrawableBuilder.create()
                .solidColor(0x00000000)
                .cornerRadius(requireContext(), 7f)
                .stroke(requireContext(), 1f, 0xffdadce0.toInt())
                .into(view!!.findViewById<TextView>(ResourceIds.ViewIds.tv_feed))
    }

    private fun bindClickListeners() {
        view!!.findViewById<ImageView>(ResourceIds.ViewIds.iv_close).setOnClickListener {
            // Each button dismisses first, so its callback runs after the dismissal has been
            // requested.
            dismiss()
            closeCallback?.invoke()
        }
        view!!.findViewById<TextView>(ResourceIds.ViewIds.tv_feed).setOnClickListener {
            dismiss()
            feedCallback?.invoke()
        }
        view!!.findViewById<TextView>(ResourceIds.ViewIds.tv_good).setOnClickListener {
            dismiss()
            markCallback?.invoke()
        }
    }

    // Consumes the back key so the dialog cannot be closed with it
    private class BackKeyListener : DialogInterface.OnKeyListener {
        override fun onKey(di: DialogInterface?, i: Int, keyEvent: KeyEvent?): Boolean {
            // Returning true for both the down and up events of back consumes it. Any other key
            // returns false and keeps its default handling.
            return i == KeyEvent.KEYCODE_BACK
        }
    }

    companion object
}
