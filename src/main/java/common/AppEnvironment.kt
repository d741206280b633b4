package common

import android.content.Context
import android.content.pm.ApplicationInfo

/**
 * The app's context and build flavour, set once by the Application.
 */
class AppEnvironment private constructor() {

    lateinit var appContext: Context
        private set

    fun init(context: Context) {
        appContext = context.applicationContext ?: context
    }

    fun isDebug(): Boolean = appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    companion object {
        private val instance = AppEnvironment()

        @JvmStatic
        fun getInstance(): AppEnvironment = instance
    }
}
