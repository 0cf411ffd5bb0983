/*
 * Shows a title-less confirmation dialog whose single button closes it. onCreate sets the style
 * before the dialog exists, and onCreateView inflates the layout. onViewCreated then paints the
 * rounded white background and the gradient button, and wires the button to a listener that
 * dismisses the dialog. applyStyles reads both the fragment's view and its activity, so it can run
 * only once the view has been created.
 */
package com.fenmevia.belribex.fragment

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.fenmevia.belribex.R
import com.fenmevia.belribex.ResourceIds
import com.belribex.commons.util.DrawableBuilder

class ConfirmDialogFragment2 : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is built; setting it later would not
        // remove the title.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.cv, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Styling runs before the listener is attached and depends on the view passed to this
        // callback already being the fragment's view.
        applyStyles()
        view!!.findViewById<Button>(ResourceIds.ViewIds.btn_ok).setOnClickListener(DismissClickListener(this))
    }

    /**
     * Keeps a reference to the fragment and closes the fragment's own dialog on any click.
     */
    class DismissClickListener(private val fragment: ConfirmDialogFragment2) : View.OnClickListener {
        override fun onClick(view: View?) {
            fragment.dialog!!.dismiss()
        }
    }

    /**
     * 按设计图颜色设置对话框的样式
     */
    private fun applyStyles() {
        // 整体的圆角和背景色
        DrawableBuilder.create()
                .rectangle()
                .cornerRadius(activity!!, 10f)
                .solidColor("#ffffff")
                .into(view!!.findViewById<ConstraintLayout>(ResourceIds.ViewIds.cl_bg))


        // 确定按钮圆角和渐变色
        DrawableBuilder.create()
                .cornerRadius(activity!!, 50f)
                .gradient(GradientDrawable.Orientation.LEFT_RIGHT, "#FF5D78", "#FF5A94")
                .into(view!!.findViewById<Button>(ResourceIds.ViewIds.btn_ok))
    }

    companion object Factory {
    }

}
