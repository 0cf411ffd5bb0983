/*
 * Permission dialog callback whose confirm and cancel handlers both do nothing.
 */
package com.fenmevia.belribex.fragment

import com.fenmevia.belribex.widget.PermissionDialog

class DefaultActionListener : PermissionDialog.PermissionCallback {
    override fun onConfirm() {}
    override fun onCancel() {}
}
