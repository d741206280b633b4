/*
 * Gives the display height and the status bar height in pixels, from one instance built on the
 * first caller's application context.
 */
package com.teltator.cod.basesdk.utils

import android.content.Context

/**
 * Screen size figures in pixels.
 */
class ScreenInfo private constructor(private val context: Context) {

    fun getScreenHeight(): Int = context.resources.displayMetrics.heightPixels

    fun getStatusBarHeight(): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier gives 0 when the platform has no status_bar_height dimen, and the height
        // is then 0.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    companion object {
        private var instance: ScreenInfo? = null

        fun getInstance(context: Context): ScreenInfo {
            return instance ?: ScreenInfo(context.applicationContext ?: context).also { instance = it }
        }
    }
}
