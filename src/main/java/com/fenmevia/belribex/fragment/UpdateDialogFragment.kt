/*
 * Shows a full-screen update prompt built from an UpdateResult passed in the arguments by
 * newInstance. onCreate reads forceUpdate, true only when the field equals "1", and the dialog
 * from onCreateDialog checks it to ignore back presses. onCreateView sets up the window, then
 * onViewCreated styles the buttons and binds the version text, description and click handlers. In
 * the forced case the secondary button finishes the activity and posts DownloadModels.Result on
 * the default EventBus, and the update button leaves the dialog open; otherwise both buttons
 * dismiss it. Tapping update requests external storage read and write permission and starts
 * DownLoadService only when both are granted.
 */
package com.fenmevia.belribex.fragment

import android.Manifest
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.util.Pair
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenmevia.belribex.DownLoadService
import com.fenmevia.belribex.R
import com.fenmevia.belribex.ResourceIds
import com.fenmevia.belribex.entity.UpdateResult
import com.fenmevia.belribex.event.DownloadModels
import com.fenmevia.belribex.util.DensityUtil
import com.fenmevia.belribex.util.PermissionPrefs as PermissionSPUtil
import com.fenmevia.belribex.widget.PermissionDialog
import com.belribex.commons.base.PermissionHelper
import com.belribex.commons.util.DrawableBuilder
import org.greenrobot.eventbus.EventBus

class UpdateDialogFragment : DialogFragment() {

    /**
     * Stays false when the arguments or the UpdateResult are missing, so back presses then close
     * the dialog; onBackPressed reads it at the moment of the press.
     */
    private var forceUpdate: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Called here, before the inflated view becomes the dialog's content, because Android
        // throws if a window feature is requested after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window
        val layoutParams = window.attributes
        layoutParams.gravity = Gravity.CENTER
        // The window fills the screen on a transparent background, so only the layout's own
        // rounded container is visible.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = layoutParams
        return inflater.inflate(R.layout.fg, container)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both steps look up children of view, which exists only from onViewCreated onward.
        setupButtonStyles()
        bindUpdateInfo()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = arguments ?: return
        val updateResult = data.getParcelable<UpdateResult>(updateResultKey) ?: return
        // Only the exact string "1" counts as forced; any other value, including null, leaves
        // forceUpdate false.
        forceUpdate = updateResult.forceUpdate == "1"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            object : Dialog(activity!!, theme) {
                override fun onBackPressed() {
                    // When forced, back presses are swallowed so the prompt cannot be left that
                    // way.
                    if (!forceUpdate) {
                        super.onBackPressed()
                    }
                }
            }


    private fun setupButtonStyles() {
        //弹窗部分
        DrawableBuilder.create().cornerRadius(activity, 10f).solidColor("#ffffff")
                .into(view!!.findViewById<RelativeLayout>(ResourceIds.ViewIds.topContainer))

        //取消按钮背景处理
        DrawableBuilder.create().cornerRadius(activity, 48f)
                .stroke(activity, 0.5f, Color.parseColor("#b7b8bb"))
                .solidColor(Color.parseColor("#ffffff"))
                .into(view!!.findViewById<Button>(ResourceIds.ViewIds.btnNext))

        //确认升级
        DrawableBuilder.create().cornerRadius(activity, 48f)
                .gradient(GradientDrawable.Orientation.LEFT_RIGHT, "#FF5D78", "#FF59A7")
                .into(view!!.findViewById<Button>(ResourceIds.ViewIds.btnUpdate))
    }

    private fun bindUpdateInfo() {
        // Reads the arguments again rather than a stored field; if they are missing, the view gets
        // no text and no click handlers.
        val data = arguments ?: return
        val updateResult = data.getParcelable<UpdateResult>(updateResultKey) ?: return
        if (updateResult.forceUpdate == "1") {
            view!!.findViewById<Button>(ResourceIds.ViewIds.btnNext).text = getString(R.string.dn)
            view!!.findViewById<Button>(ResourceIds.ViewIds.btnNext).setOnClickListener {
                // The activity is finished first and the event posted after; the event is a new
                // empty Result.
                activity!!.finish()
                EventBus.getDefault().post(DownloadModels.Result())
            }
        } else {
            view!!.findViewById<Button>(ResourceIds.ViewIds.btnNext).text = getString(R.string.mz)
            view!!.findViewById<Button>(ResourceIds.ViewIds.btnNext).setOnClickListener {
                dialog.dismiss()
            }
        }
        // The version goes in parentheses after a string resource: version "2.1" gives that text
        // followed by "(2.1)".
        val versionTemp = getString(R.string.qu) + "(" + updateResult.version + ")"

        view!!.findViewById<TextView>(ResourceIds.ViewIds.tvVersionUpdate).text = versionTemp

        // Margins of 14dp at the sides and 9.5dp on top, converted to pixels for the current
        // screen.
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val margin = DensityUtil.dipToPx(activity, 14f)
        layoutParams.setMargins(margin, DensityUtil.dipToPx(activity, 9.5f), margin, 0)
        val stringList = updateResult.description
        val descTextView = TextView(activity)
        descTextView.text = stringList
        descTextView.textSize = 12f
        descTextView.setTextColor(Color.parseColor("#3e3e43"))
        view!!.findViewById<LinearLayout>(ResourceIds.ViewIds.layoutUpdateDescription).addView(descTextView, layoutParams)


        view!!.findViewById<Button>(ResourceIds.ViewIds.btnUpdate).setOnClickListener {
            // Outside the forced case the dialog is dismissed before the permission request; when
            // forced it stays on screen.
            if (updateResult.forceUpdate != "1") {
                dialog.dismiss()
            }
            requestStoragePermission(updateResult.url, updateResult.md5)
        }
    }

    private fun requestStoragePermission(url: String, md5: String) {
        // The request code is passed as a short to match PermissionHelper's setter.
        PermissionHelper.from(this)
                .setRequestCode(10002.toShort())
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .request(object : PermissionHelper.PermissionListener {
                    override fun onGranted(grantedPermissions: List<String>) {
                        // Both storage permissions must appear in the granted list; if only one is
                        // granted, no download starts from this method.
                        if (grantedPermissions.isNotEmpty() && grantedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                                grantedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            DownLoadService.startDownload(activity, url, md5)
                        }
                    }

                    override fun onDenied(noGrantedPermissions: List<Pair<String, Boolean>>) {
                        showDeniedPermissionsDialog(noGrantedPermissions)
                    }
                })
    }

    private fun showDeniedPermissionsDialog(noGrantedPermissions: List<Pair<String, Boolean>>) {
        val noReminderPermissions = ArrayList<String>()
        for (item in noGrantedPermissions) {
            // Only pairs whose Boolean is true are collected; when none are, no dialog appears.
            if (item.second) {
                noReminderPermissions.add(item.first)
            }
        }

        if (noReminderPermissions.isNotEmpty()) {
            PermissionSPUtil.getInstance(activity)
            // Records that storage permission stays denied before the explanatory dialog is shown.
            PermissionSPUtil.setStorageAlwaysDenied()
            val permissionDialog = PermissionDialog(activity)
            permissionDialog.setCancelable(false)
            // Only the first collected permission is shown, and the no-op callback means neither
            // dialog button triggers anything here.
            permissionDialog.setPermission(noReminderPermissions[0]).setCallback(NoOpPermissionCallback()).show()

        }
    }

    companion object {
        private val updateResultKey = "updateResult"

        private val tag = UpdateDialogFragment::class.java.simpleName

        fun newInstance(updateResult: UpdateResult): UpdateDialogFragment {
            val instance = UpdateDialogFragment()
            val data = Bundle()
            data.putParcelable(updateResultKey, updateResult)
            instance.arguments = data
            return instance
        }
    }


    /**
     * Both callbacks are empty, so PermissionDialog's confirm and cancel have no effect in this
     * fragment.
     */
    class NoOpPermissionCallback : PermissionDialog.PermissionCallback {
        override fun onConfirm() {
        }

        override fun onCancel() {
        }
    }
}
