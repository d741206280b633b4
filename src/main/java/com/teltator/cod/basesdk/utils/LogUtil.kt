/*
 * Forwards to android.util.Log at four levels, writing an empty message for null; error also
 * passes an optional throwable.
 */
package com.teltator.cod.basesdk.utils

import android.util.Log

object LogUtil {
    @JvmStatic
    fun debug(tag: String, msg: String?) {
        Log.d(tag, msg ?: "")
    }

    @JvmStatic
    fun info(tag: String, msg: String?) {
        Log.i(tag, msg ?: "")
    }

    @JvmStatic
    fun warn(tag: String, msg: String?) {
        Log.w(tag, msg ?: "")
    }

    @JvmStatic
    @JvmOverloads
    fun error(tag: String, msg: String?, t: Throwable? = null) {
        Log.e(tag, msg ?: "", t)
    }
}
