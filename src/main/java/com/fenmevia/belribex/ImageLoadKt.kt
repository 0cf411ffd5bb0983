/*
 * Extension functions on ImageView that start a Glide request for a URL through the GlideApp
 * builder, aliased here as ImageLoader, each with its own scaling. When the URL is null, no
 * request is made and the view gets a plain ColorDrawable of R.color.bk instead. The top-level
 * wrappers at the end take a nullable view and do nothing when it is null. They need their own
 * JvmName values because an extension function compiles to a static method with the same
 * (ImageView, String) signature.
 */
@file:JvmName("ImageLoadKt")

package com.fenmevia.belribex

import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.fenmevia.belribex.GlideApp as ImageLoader

/**
 * centerCrop scales the image until it fills the view and crops whatever overflows, while the bk
 * color shows until loading finishes.
 */
fun ImageView.loadUrl(url: String?){
    if (url != null) {
        ImageLoader.with(context)
                .load(url)
                .centerCrop()
                .placeholder(R.color.bk)
                .into(this)
    } else {
        // The null case paints the same color as the placeholder, so a missing image looks the
        // same as one still loading.
        setImageDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.bk)))
    }
}

/**
 * Same as loadUrl except that dontAnimate turns off the transition, so the image replaces the
 * placeholder at once.
 */
fun ImageView.loadBannerUrl(url: String?){
    if (url != null) {
        ImageLoader.with(context)
                .load(url)
                .centerCrop()
                .placeholder(R.color.bk)
                .dontAnimate()
                .into(this)
    } else {
        setImageDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.bk)))
    }
}

/**
 * The placeholder here is the aa drawable rather than a color, but a null URL still falls back to
 * the bk color.
 */
fun ImageView.loadUrlCircleCrop(url: String?){
    if (url != null) {
        ImageLoader.with(context)
                .load(url)
                .centerCrop()
                .apply(RequestOptions
                        .bitmapTransform(CircleCrop()))
                .placeholder(R.drawable.aa)
                .into(this)
    } else {
        setImageDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.bk)))
    }
}

/**
 * centerInside only shrinks an image that is larger than the view and never enlarges a smaller
 * one.
 */
fun ImageView.loadUrlCenterInside(url: String?){
    if (url != null) {
        ImageLoader.with(context)
                .load(url)
                .centerInside()
                .placeholder(R.color.bk)
                .into(this)
    } else {
        setImageDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.bk)))
    }
}

/**
 * fitCenter scales up or down until the whole image fits inside the view, keeping its aspect
 * ratio.
 */
fun ImageView.loadUrlFitCenter(url: String?) {
    if (url != null) {
        ImageLoader.with(context)
                .load(url)
                .fitCenter()
                .placeholder(R.color.bk)
                .into(this)
    } else {
        setImageDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.bk)))
    }
}

// Kotlin callers also pass the view as the first argument.
@JvmName("loadUrlInto") fun loadUrl(view: ImageView?, url: String?) = view?.loadUrl(url)
/**
 * Each wrapper returns null without touching anything when the view is null.
 */
@JvmName("loadUrlCircleCropInto") fun loadUrlCircleCrop(view: ImageView?, url: String?) = view?.loadUrlCircleCrop(url)
@JvmName("loadUrlCenterInsideInto") fun loadUrlCenterInside(view: ImageView?, url: String?) = view?.loadUrlCenterInside(url)
@JvmName("loadUrlFitCenterInto") fun loadUrlFitCenter(view: ImageView?, url: String?) = view?.loadUrlFitCenter(url)
