package com.teltator.cod.home.ui

import android.os.Looper.getMainLooper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.teltator.cod.R
import com.teltator.cod.basesdk.rxbus.RxBus
import com.teltator.cod.home.event.StopAnimationEvent
import com.teltator.cod.home.repo.bean.GameAssistBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {

    private fun games() = arrayListOf(GameAssistBean("Alpha", ""), GameAssistBean("Beta", ""))

    /** Starts LaunchActivity the way the app does: startAction from a running activity. */
    private fun launch(list: ArrayList<GameAssistBean>): ActivityController<LaunchActivity> {
        val starter = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        LaunchActivity.startAction(starter, list)
        val intent = shadowOf(starter).nextStartedActivity
        return Robolectric.buildActivity(LaunchActivity::class.java, intent).setup()
    }

    private fun rows(fragment: Fragment): List<View> {
        val container = fragment.view!!.findViewById<LinearLayout>(R.id.fragment_game_launch_ll_container)
        return (0 until container.childCount).map { container.getChildAt(it) }
    }

    private fun names(fragment: Fragment) =
        rows(fragment).map { it.findViewById<TextView>(R.id.launch_item_tv).text.toString() }

    private fun tick(row: View) = row.findViewById<View>(R.id.launch_item_iv_tick)

    @Test
    fun showsEachGameTicksThemInTurnAndClosesOnStopEvent() {
        ShadowChoreographer.setPaused(true) // frames follow the clock the test advances
        val activity = launch(games()).get()
        val fragment = activity.supportFragmentManager.findFragmentByTag("GameLaunchFragment")!!
        assertEquals(listOf("Alpha", "Beta"), names(fragment))
        val (first, second) = rows(fragment)
        assertEquals(View.GONE, tick(first).visibility)

        // The ticks play in turn: the first has grown fully before the second shows.
        var inTurn = false
        for (i in 0 until 80) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16))
            if (tick(first).visibility == View.VISIBLE && tick(first).scaleX == 1f && tick(second).visibility == View.GONE) inTurn = true
        }
        assertTrue(inTurn)
        assertEquals(0f, first.findViewById<View>(R.id.launch_item_iv).scaleX, 0.001f)

        // Then launching.json loads on a worker thread, plays once (in real time: Lottie reads
        // System.nanoTime) and rests at 45%.
        val lottie = fragment.view!!.findViewById<LottieAnimationView>(R.id.fragment_game_launch_lav_launching)!!
        for (i in 0 until 300) {
            if (lottie.composition != null && !lottie.isAnimating && lottie.progress > 0f) break
            Thread.sleep(20)
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16))
        }
        assertEquals(1f, tick(second).scaleX, 0.001f)
        assertEquals(0.45f, lottie.progress, 0.02f) // Lottie keeps whole frames: 13 of 30
        assertFalse(activity.isFinishing)

        RxBus.getInstance().post(StopAnimationEvent())
        shadowOf(getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun savedStateKeepsOnlyANonEmptyList() {
        // Recreated, the restored fragment alone shows the list again, and only the new screen
        // closes on a stop event.
        val controller = launch(games())
        val old = controller.get()
        controller.recreate()
        shadowOf(getMainLooper()).idle()
        val restored = controller.get().supportFragmentManager.fragments.filterIsInstance<GameLaunchFragment>()
        assertEquals(1, restored.size)
        assertEquals(listOf("Alpha", "Beta"), names(restored[0]))
        RxBus.getInstance().post(StopAnimationEvent())
        shadowOf(getMainLooper()).idle()
        assertFalse(old.isFinishing)
        assertTrue(controller.get().isFinishing)

        // An empty list is not saved: a fragment restored from that state has no list and goes back.
        val fm = launch(ArrayList()).get().supportFragmentManager
        val state = fm.saveFragmentInstanceState(fm.findFragmentByTag("GameLaunchFragment"))
        var wentBack = false
        val again = GameLaunchFragment.newInstance(null)
        again.setInitialSavedState(state)
        again.goBackListener = { wentBack = true }
        fm.beginTransaction().add(android.R.id.content, again).commitNow()
        assertTrue(wentBack)

        // Without the list extra the screen opens empty.
        val bare = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        assertTrue(rows(bare.supportFragmentManager.fragments.filterIsInstance<GameLaunchFragment>()[0]).isEmpty())
    }
}
