package com.teltator.cod.utils

import android.content.Context
import android.content.res.Resources

object DensityUtils {

    /**
     * dp to px, rounded; without a context the system display density is used.
     */
    fun dp2px(dpValue: Float, context: Context?): Int {
        val density = (context?.resources ?: Resources.getSystem()).displayMetrics.density
        return (dpValue * density + 0.5f).toInt()
    }
}
