/*
 * Sets up, when the process starts, the app environment, the preference store and the push SDK,
 * which reports to a new PushManager.
 */
package com.teltator.cod

import android.app.Application
import com.teltator.cod.basesdk.PreferenceHelper
import com.teltator.cod.push.PushManager
import com.yy.pushsvc.YYPush
import common.AppEnvironment

class CodApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppEnvironment.getInstance().init(this)
        PreferenceHelper.init(this)
        YYPush.getInstace().init(this, PushManager())
    }
}
