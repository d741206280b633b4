package com.teltator.cod.webview

import android.support.v4.app.FragmentActivity
import com.teltator.cod.webview.fragment.WebViewFragment

/**
 * Opens a web page over the activity's content.
 */
object WebViewLauncher {

    private const val TAG = "WebViewFragment"

    /**
     * Does nothing without an activity.
     */
    fun launch(activity: FragmentActivity?, url: String?) {
        activity ?: return
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, WebViewFragment.newInstance(url), TAG)
            .addToBackStack(TAG)
            .commitAllowingStateLoss()
    }
}
