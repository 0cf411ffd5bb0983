/*
 * Shows a dialog with a title and body taken from a ServiceInfo, which cannot be dismissed by
 * back, outside touches or cancel, and whose only button finishes the host activity. newInstance
 * stores the ServiceInfo in the fragment arguments, and onViewCreated reads it back in
 * bindServiceInfo after setupDialog has locked the dialog and styled its background and button.
 * show is overridden to set the base class's shown flags through reflection and then add the
 * fragment with a commit that tolerates saved state.
 */
package com.fenmevia.belribex.fragment

import android.content.DialogInterface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.fenmevia.belribex.R
import com.fenmevia.belribex.ResourceIds
import com.fenmevia.belribex.entity.ServiceInfo
import com.belribex.commons.util.DrawableBuilder
import java.lang.reflect.Field

class ServiceInfoDialog : DialogFragment() {
    companion object Factory {
        /**
         * The "SERVICE_INFO" key must match the one bindServiceInfo reads, or the cast there
         * fails.
         */
        fun newInstance(serviceInfo: ServiceInfo): ServiceInfoDialog {
            val dialog = ServiceInfoDialog()
            val bundle = Bundle()
            bundle.putSerializable("SERVICE_INFO", serviceInfo)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onStart() {
        super.onStart()
        // The window exists by onStart, and wrap-content in both directions lets the window's size
        // follow the inflated layout.
        dialog.window!!.attributes = dialog.window!!.attributes.apply {
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This makes the fragment non-cancelable; setupDialog sets the matching flags on the
        // Dialog itself.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.cy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupDialog()
        bindServiceInfo()
    }

    // Marks the dialog as shown through reflection, then adds it with its own transaction
    override fun show(manager: FragmentManager?, tag: String?) {
        try {
            // The fields are looked up on the direct superclass, so this only finds them while the
            // class extends the support DialogFragment directly; a missing field is printed and
            // the add still goes ahead.
            val dismissed: Field? = this.javaClass.superclass?.getDeclaredField("mDismissed")
            val shownByMe: Field? = this.javaClass.superclass?.getDeclaredField("mShownByMe")
            dismissed?.isAccessible = true
            shownByMe?.isAccessible = true
            dismissed?.setBoolean(this, false)
            shownByMe?.setBoolean(this, true)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        // commitAllowingStateLoss lets the add go through after the activity has saved its state,
        // where a plain commit would throw; a null manager turns every step into a no-op.
        val f = manager?.beginTransaction()
        f?.add(this, tag)
        f?.commitAllowingStateLoss()
    }

    private fun setupDialog() {
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnKeyListener(BackKeyListener())

        DrawableBuilder.create()
                .rectangle()
                .cornerRadius(activity, 10f)
                .solidColor(-0x1)
                .into(view?.findViewById<LinearLayout>(ResourceIds.ViewIds.view_bg))

        DrawableBuilder.create()
                .gradient(GradientDrawable.Orientation.LEFT_RIGHT, "#FF5A94", "#FF5D78")
                .cornerRadius(activity, 21f)
                .into(view?.findViewById<TextView>(ResourceIds.ViewIds.tv_ok))
    }

    private fun bindServiceInfo() {
        val serviceInfo: ServiceInfo = this.arguments!!.getSerializable("SERVICE_INFO") as ServiceInfo
        view!!.findViewById<TextView>(ResourceIds.ViewIds.tv_title).text = serviceInfo.title
        view!!.findViewById<TextView>(ResourceIds.ViewIds.tv_content).text = serviceInfo.content
        view!!.findViewById<TextView>(ResourceIds.ViewIds.tv_ok).setOnClickListener {
            // Closing goes through the host activity: finishing it removes the dialog together
            // with the screen behind it.
            activity!!.finish()
        }
    }

    class BackKeyListener : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            // Returning true consumes the back key on both its down and up events, so back cannot
            // close the dialog; every other key is passed on.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true
            }

            return false
        }
    }

}
