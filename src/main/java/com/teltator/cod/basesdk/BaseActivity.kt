/*
 * Base activity that wraps its context through ContextUtils before attaching, offers status-bar
 * and fullscreen window helpers, passes back presses to fragments first, and caches findViewById
 * results. The view cache belongs to each instance and is kept until clearCachedViews is called.
 */
package com.teltator.cod.basesdk

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import java.util.HashMap
import tv.athena.platform.components.AeFragmentActivity
import com.teltator.cod.basesdk.utils.ContextUtils
import common.BackPressHandler

open class BaseActivity : AeFragmentActivity() {
    companion object {
        private const val TAG = "BaseActivity"
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ContextUtils.wrap(newBase))
    }

    //状态栏透明
    fun setTransparentStatus() {
        // Status and navigation bar colors can only be set from Lollipop on; on older versions
        // this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            // Assignment replaces every existing system UI flag with layout-fullscreen alone, so
            // content draws under the transparent status bar.
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.parseColor("#212121")
        }
    }

    override fun onBackPressed() {
        val fm = supportFragmentManager
        val fragments = fm.fragments
        // A fragment that consumes the press stops everything; the first fragment with no children
        // finishes the activity, so the back stack check runs only if no fragment consumed the
        // press and each fragment has children.
        for (fragment in fragments) {
            if (fragment is BackPressHandler) {
                if (fragment.onBackPressed()) return
            }
            val childFm = fragment.childFragmentManager
            if (childFm.fragments.size == 0) {
                finish()
                return
            }
        }
        // With one or zero entries the activity finishes instead of popping.
        if (fm.backStackEntryCount > 1) {
            fm.popBackStack()
        } else {
            finish()
        }
    }

    protected fun setFullScreenOrNot(fullScreen: Boolean) {
        if (fullScreen) {
            val params = window.attributes
            // Only the FLAG_FULLSCREEN bit changes and other flags are kept; reassigning
            // attributes applies it.
            params.flags = params.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            window.attributes = params
        } else {
            val params = window.attributes
            params.flags = params.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            window.attributes = params
        }
    }

    // HashMap for cache views
    private lateinit var viewCache: HashMap<Int, View?>

    // Find view by id and cache.
    open fun findCachedView(resId: Int): View? {
        if (!this::viewCache.isInitialized) {
            viewCache = HashMap()
        }
        var localView = viewCache[resId]
        // A null result is stored but still counts as a miss, so an id that is not found is looked
        // up again on every call.
        if (localView == null) {
            localView = findViewById(resId)
            viewCache[resId] = localView
        }

        return localView
    }

    open fun clearCachedViews() {
        if (this::viewCache.isInitialized) {
            viewCache.clear()
        }
    }
}
