package com.fenmevia.belribex

import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions

fun ImageView.loadUrl(url: String?){
    if (url != null) {
        ImageLoader.with(context)
                .load(url)
                .centerCrop()
                .placeholder(R.color.bk)
                .into(this)
    } else {
        setImageDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.bk)))
    }
}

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

fun ImageView.loadUrlByCircleCrop(url: String?){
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
