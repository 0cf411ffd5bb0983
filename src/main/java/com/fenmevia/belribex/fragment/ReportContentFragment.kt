/*
 * Collects a free-text description and an optional image for a report, then hands both to the
 * hosting ReportSheetActivity together with the report type the activity already holds. All wiring
 * happens in onViewClick, which onViewCreated calls once the layout exists; initView does nothing.
 * A text watcher keeps the character counter and the commit button's background in step with the
 * text. The image slot opens SelectPhotoActivity while empty and shows a close button once
 * showImage has set a file. imagePath carries the chosen path, or an empty string, into
 * submitReport.
 */
package com.fenmevia.belribex.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.fenmevia.belribex.GlideApp as ImageLoader
import com.fenmevia.belribex.R
import com.fenmevia.belribex.ReportSheetActivity
import com.fenmevia.belribex.ResourceIds.ViewIds
import com.fenmevia.belribex.SelectPhotoActivity
import com.fenmevia.belribex.base.BaseFragment
import com.fenmevia.belribex.widget.NoScrollViewPager
import com.belribex.commons.util.DrawableBuilder
import java.io.File

class ReportContentFragment : BaseFragment() {

    /**
     * Path of the attached image, or empty when none is attached; sent as the third submitReport
     * argument.
     */
    private var imagePath = ""

    /**
     * Public setter for the attached image. It needs the view to exist, because getView()!! throws
     * otherwise. It loads the file center-cropped with R.color.bk as placeholder and shows
     * iv_close, which stops the image slot from opening the picker again.
     */
    fun showImage(string: String) {
        this.imagePath = string
        val iv = getView()!!.findViewById<ImageView>(ViewIds.iv_image)
        val ivClose = getView()!!.findViewById<ImageView>(ViewIds.iv_close)
        val file = File(string)
        ImageLoader.with(iv.context)
            .load(file)
            .centerCrop()
            .placeholder(R.color.bk)
            .into(iv)
        ivClose.visibility = View.VISIBLE
    }

    override fun initView() {

    }

    override fun onViewClick(view: View) {

        // Moves the host pager back to page 0; the cast assumes the host is ReportSheetActivity
        // and throws otherwise.
        getView()!!.findViewById<ImageView>(ViewIds.iv_back).setOnClickListener {
            val parent = activity as ReportSheetActivity
            val viewPager = parent.findViewById<NoScrollViewPager>(ViewIds.vp_fragment)
            viewPager.currentItem = 0
        }
        // Both commit backgrounds are built before the initial background is set and before the
        // watcher is added, because the watcher swaps between them on every text change.
        commitBackground = DrawableBuilder.create()
            .cornerRadius(requireContext(), 4.0f)
            .gradient(GradientDrawable.Orientation.LEFT_RIGHT, "#FF5A94", "#FF5D78")
            .build()
        commitBackgroundDisabled = DrawableBuilder.create()
            .cornerRadius(requireContext(), 4.0f)
            .solidColor(ContextCompat.getColor(requireContext(), R.color.bn))
            .build()
        DrawableBuilder.setBackground(
            getView()!!.findViewById<TextView>(ViewIds.tv_commit),
            commitBackgroundDisabled
        )
        DrawableBuilder.create()
            .cornerRadius(requireContext(), 6.0f)
            .solidColor("#F2F4F7")
            .into(getView()!!.findViewById<View>(ViewIds.view_ed))
        DrawableBuilder.create()
            .cornerRadius(requireContext(), 6.0f)
            .solidColor("#F2F4F7")
            .into(getView()!!.findViewById<View>(ViewIds.view2))
        DrawableBuilder.create()
            .cornerRadius(requireContext(), 6.0f)
            .solidColor(Color.TRANSPARENT)
            .into(getView()!!.findViewById<ImageView>(ViewIds.iv_image))
        getView()!!.findViewById<EditText>(ViewIds.editText)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                // Runs on every change: the counter fills R.string.gu with the current length and
                // the limit 200, e.g. 37 typed characters give 37 and 200.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    getView()!!.findViewById<TextView>(ViewIds.tv_number).text =
                            String.format(
                                getString(R.string.gu),
                                getView()!!.findViewById<EditText>(ViewIds.editText).text.length,
                                200
                            )
                    // The counter uses the highlight color only at exactly 200 characters and the
                    // normal color at any other length.
                    if (getView()!!.findViewById<EditText>(
                            ViewIds.editText)
                            .text.length == 200
                    ) {
                        getView()!!.findViewById<TextView>(ViewIds.tv_number).setTextColor(Color.parseColor("#FF5D79"))
                    } else {
                        getView()!!.findViewById<TextView>(ViewIds.tv_number).setTextColor(Color.parseColor("#6D7480"))
                    }
                    // Empty text restores the disabled background; non-empty text shows the
                    // gradient background and makes the button clickable.
                    if (getView()!!.findViewById<EditText>(ViewIds.editText).text.isEmpty()) {
                        DrawableBuilder.setBackground(
                            getView()!!.findViewById<TextView>(
                                ViewIds.tv_commit),
                            commitBackgroundDisabled
                        )
                    } else {
                        getView()!!.findViewById<TextView>(ViewIds.tv_commit).isClickable = true
                        DrawableBuilder.setBackground(
                            getView()!!.findViewById<TextView>(
                                ViewIds.tv_commit),
                            commitBackground
                        )
                    }
                }

            })

        // Opens the photo picker only while iv_close is GONE, that is while no image is attached;
        // with an image attached, taps on the slot do nothing.
        getView()!!.findViewById<ImageView>(ViewIds.iv_image).setOnClickListener {
            val ivClose= getView()!!.findViewById<ImageView>(ViewIds.iv_close)
            if(ivClose.visibility==View.GONE){
                SelectPhotoActivity.start(activity, null, true)
            }

        }
        // Removing the image clears imagePath, so a later submit sends an empty path, and hides
        // iv_close so the slot opens the picker again.
        getView()!!.findViewById<ImageView>(ViewIds.iv_close).setOnClickListener {
            imagePath = ""
            getView()!!.findViewById<ImageView>(ViewIds.iv_image).setImageResource(R.drawable.og)
            getView()!!.findViewById<ImageView>(ViewIds.iv_close).visibility = View.GONE
        }
        getView()!!.findViewById<TextView>(ViewIds.tv_commit).isClickable = false
        getView()!!.findViewById<TextView>(ViewIds.tv_commit).setOnClickListener {
            // Submission is guarded here on non-empty text, regardless of the button's clickable
            // state; the report type is the host's reportType sent in string form.
            if (getView()!!.findViewById<EditText>(ViewIds.editText).text.isNotEmpty()) {
                val parent = activity as ReportSheetActivity
                parent.submitReport(parent.reportType.toString(),getView()!!.findViewById<EditText>(ViewIds.editText).text.toString(),imagePath)
            }

        }
        // Tapping the space view dismisses the soft keyboard.
        getView()!!.findViewById<View>(ViewIds.space).setOnClickListener {
            hideKeyboard()
        }
    }
    private fun hideKeyboard(){
        // Hides the keyboard through the edit text's window token; the isActive check skips the
        // call when the input method reports no active view.
        val imm = getView()!!.findViewById<EditText>(ViewIds.editText).context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(
                getView()!!.findViewById<EditText>(ViewIds.editText).windowToken,
                0)
        }
    }

    /**
     * Set in onViewClick and read by the text watcher; null until onViewClick has run.
     */
    private var commitBackground: GradientDrawable? = null
    private var commitBackgroundDisabled: GradientDrawable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.f2, container, false)

    /**
     * onViewClick runs here because getView() returns the inflated layout only after onCreateView
     * has returned.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewClick(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
