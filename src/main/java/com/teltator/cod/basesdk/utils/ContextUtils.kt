package com.teltator.cod.basesdk.utils

import android.content.Context
import android.content.ContextWrapper

object ContextUtils {
    /**
     * The base context an activity is attached to.
     */
    fun wrap(context: Context): Context = ContextWrapper(context)
}
