/*
 * Holds two optional actions that callers set, and on each connectivity broadcast runs one of them
 * according to NetworkUtils' availability check. Broadcasts with another action, and actions left
 * unset, do nothing.
 */
package com.teltator.cod.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import tv.athena.util.NetworkUtils

/**
 * Receives connectivity changes and calls the available or unavailable action for each one.
 */
class NetworkListener : BroadcastReceiver() {

    private var onNetworkAvailable: (() -> Unit)? = null

    private var onNetworkUnavailable: (() -> Unit)? = null

    fun setOnNetworkAvailable(action: () -> Unit) {
        onNetworkAvailable = action
    }

    fun setOnNetworkUnavailable(action: () -> Unit) {
        onNetworkUnavailable = action
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Any intent other than CONNECTIVITY_ACTION is ignored, even when the receiver is
        // registered for more.
        if (intent.action != ConnectivityManager.CONNECTIVITY_ACTION) {
            return
        }
        if (NetworkUtils.isNetworkAvailable(context)) {
            onNetworkAvailable?.invoke()
        } else {
            onNetworkUnavailable?.invoke()
        }
    }
}
