/*
 * Shows a GameLaunchFragment built from the GameAssistBean list that startAction puts in the
 * intent, and closes itself when a StopAnimationEvent arrives on RxBus. The subscription made in
 * onCreate is kept in stopSubscription and disposed in onDestroy, so a closed screen no longer
 * reacts to the event.
 */
package com.teltator.cod.home.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.SupportActivity
import com.teltator.cod.basesdk.BaseActivity
import com.teltator.cod.basesdk.rxbus.RxBus
import com.teltator.cod.home.event.StopAnimationEvent
import com.teltator.cod.home.repo.bean.GameAssistBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class LaunchActivity : BaseActivity() {

    private var stopSubscription: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentStatus()
        setFullScreenOrNot(true)
        // Read with the same key that startAction writes, so the list arrives only when the screen
        // is opened through startAction.
        val assistList = intent.getParcelableArrayListExtra<GameAssistBean>(KEY_GAME_ASSIST_LIST)
        val launchFragment = GameLaunchFragment.newInstance(assistList)
        // A recreated screen already has its restored launch fragment.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
                .add(android.R.id.content, launchFragment, "GameLaunchFragment")
                .addToBackStack("GameLaunchFragment")
                .commit()
        // Close this screen once a StopAnimationEvent is posted
        stopSubscription = RxBus.getInstance().toObservable(StopAnimationEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    finish()
                }

    }

    override fun onDestroy() {
        stopSubscription?.dispose()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // The fragment sits on the back stack, so the default handling may only pop it; the finish
        // call then closes the screen on the first press.
        super.onBackPressed()
        finish()
    }

    companion object {

        private const val KEY_GAME_ASSIST_LIST = "game_assist_list"

        fun startAction(context: SupportActivity, list: ArrayList<GameAssistBean>) {
            val intent = Intent(context, LaunchActivity::class.java)
            intent.putExtra(KEY_GAME_ASSIST_LIST, list)
            context.startActivity(intent)
            // Passing zero for both animation resources turns off the opening transition.
            context.overridePendingTransition(0, 0)
        }
    }
}
