package com.teltator.cod.utils

import android.support.v4.app.FragmentActivity
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads images into views with Glide, tied to the activity's lifecycle.
 */
object ImageLoader {

    fun loadImage(activity: FragmentActivity, url: String?, imageView: ImageView) {
        Glide.with(activity).load(url).into(imageView)
    }
}
