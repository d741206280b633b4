/*
 * Hosts a home screen that holds one GameParaConfigFragment and keeps a single live instance
 * through the companion's mHomeActivity reference. onCreate sets that reference, starts the
 * AppsFlyer tracker and adds the fragment under a fixed tag. onDestroy clears the reference only
 * when it still points at this instance. Back presses go first to any BackPressHandler fragment,
 * then to the fragment back stack, then to the default handling.
 */
package com.teltator.cod.home.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import com.teltator.cod.R
import com.teltator.cod.appsflyer.AppsFlyerTracker
import com.teltator.cod.basesdk.BaseActivity
import common.BackPressHandler

class HomeActivity : BaseActivity() {

    /**
     * Filled in addGFXFragment, so it stays null until onCreate reaches that call; onPostResume
     * checks it for that reason.
     */
    private var gpcFragment: GameParaConfigFragment? = null

    override fun onPostResume() {
        super.onPostResume()
        // After each resume, unSubscribe is called on the fragment, but only while it is attached
        // to this activity.
        if (gpcFragment != null && gpcFragment!!.isAdded) {
            gpcFragment!!.unSubscribe()
        }
    }

    override fun onBackPressed() {
        val fragments = supportFragmentManager.fragments
        for (fragment in fragments) {
            // A BackPressHandler fragment that returns true takes the back press, and nothing else runs.
            if (fragment is BackPressHandler) {
                if (fragment.onBackPressed()) {
                    return
                }
            }
        }
        // With more than one back stack entry, the top entry is popped; with one or none, the
        // press goes to the default handling.
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStack()
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An instance already exists: only continue when launched with FLAG_ACTIVITY_CLEAR_TOP
        if (mHomeActivity != null) {
            // A bitwise check on the intent flags; returning here skips setContentView and leaves
            // mHomeActivity pointing at the existing instance.
            if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != Intent.FLAG_ACTIVITY_CLEAR_TOP) {
                finish()
                return
            }
        }
        setContentView(R.layout.activity_home)
        mHomeActivity = this
        setTransparentStatus()
        setFullScreenOrNot(false)
        handleActionEvent(this, intent)
        pushReport()
        val appsFlyerTracker = AppsFlyerTracker.getInstance()
        appsFlyerTracker.start(applicationContext)
        addGFXFragment()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            handleActionEvent(this, intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A duplicate instance finished in onCreate also reaches onDestroy, and this check keeps
        // it from clearing the live instance's reference.
        if (mHomeActivity == this) {
            mHomeActivity = null
        }
    }

    private fun handleActionEvent(activity: FragmentActivity, intent: Intent) {}

    private fun pushReport() {}


    private fun addGFXFragment() {
        if (gpcFragment == null) {
            // A recreated activity gets its restored fragment back by tag.
            gpcFragment = supportFragmentManager.findFragmentByTag("GameParaConfigFragment") as GameParaConfigFragment?
                    ?: GameParaConfigFragment.newInstance()
        }
        var fragment = gpcFragment
        if (fragment == null)
            return
        // Skipping an attached fragment avoids adding it twice, for example when the restored
        // fragment was found by tag.
        if (fragment.isAdded) {
            return
        }
        val fragmentTransaction = supportFragmentManager
                ?.beginTransaction()
        // commitAllowingStateLoss lets the add go through even after the activity state was saved,
        // but the change is then lost on restore.
        fragmentTransaction?.add(R.id.content_view, fragment, "GameParaConfigFragment")?.commitAllowingStateLoss()

    }

    override fun onPause() {
        try {
            super.onPause()
        } catch (throwable: Throwable) {
        }
    }

    override fun onStop() {

        try {
            super.onStop()
        } catch (throwable: Throwable) {
        }
    }

    companion object {
        const val TAG = "HomeActivity"
        private var mHomeActivity: HomeActivity? = null
    }
}
