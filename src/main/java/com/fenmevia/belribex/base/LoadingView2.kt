/*
 * Declares the loading-dialog and toast calls both base screens implement.
 */
package com.fenmevia.belribex.base

interface LoadingView2 {
    fun showLoading()
    fun dismissLoading()
    fun showToast(text: String?)
}
