/*
 * Wraps one eagerly built instance whose start passes the given context straight to the AppsFlyer
 * SDK's start.
 */
package com.teltator.cod.appsflyer

import android.content.Context
import com.appsflyer.AppsFlyerLib

/**
 * Starts install attribution for the app.
 */
class AppsFlyerTracker private constructor() {

    fun start(context: Context) {
        AppsFlyerLib.getInstance().start(context)
    }

    companion object {
        private val instance = AppsFlyerTracker()

        fun getInstance(): AppsFlyerTracker = instance
    }
}
