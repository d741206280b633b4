/*
 * Drives SensitivityValueFragment through setSensitivityBean with two ordinary beans and the
 * default disable bean. It checks the value texts, the progress bars, the YouTube button, the fold
 * animation and the fold flag kept in PreferenceHelper. idle() advances the main looper past
 * ANIM_DURA plus 200 ms so every fold or unfold animation has finished before the asserts. Each
 * show() replaces whatever fragment sits in android.R.id.content, so view() always reads the
 * newest fragment. The preference flag outlives each fragment, which lets the last block test the
 * fold state being restored.
 */
package com.teltator.cod.home.ui

import android.graphics.drawable.GradientDrawable
import android.os.Looper.getMainLooper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.teltator.cod.R
import com.teltator.cod.basesdk.PreferenceHelper
import com.teltator.cod.home.repo.bean.SensitivityBean
import com.teltator.cod.home.viewmodel.SensitivityViewModel
import com.teltator.cod.webview.fragment.WebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SensitivityValueFragmentTest {

    /**
     * Built once per test-class instance; JUnit makes a new instance for each test method, so the
     * activity is not shared between tests.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private val beanA = SensitivityBean("a", "Alice", "https://video.example/a", "1", "", 20, 30, 40, 50, 60)
    private val beanB = SensitivityBean("b", "Bob", "", "2", "", 70, 80, 90, 10, 15)
    /**
     * Mirrors the view model's disable entry: its id is the string form of the disable
     * configuration's hash code, its name is DISABLE_TITLE and all five values are -1.
     */
    private val defaultBean = SensitivityBean(SensitivityViewModel.DISABLE_SENSITIVITY_CONFIGURATION.hashCode().toString(),
        SensitivityViewModel.DISABLE_TITLE, "", "-1", "", -1, -1, -1, -1, -1)

    private fun show(): SensitivityValueFragment {
        val fragment = SensitivityValueFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
        idle()
        return fragment
    }

    /**
     * idleFor runs every task due within the window, including delayed animation frames; with a
     * shorter window a fold could still be midway when the asserts run.
     */
    private fun idle() = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(SensitivityValueFragment.ANIM_DURA + 200))

    /**
     * The !! makes a missing view fail at once instead of passing null into an assert.
     */
    private fun <T : View> view(id: Int): T = activity.findViewById<T>(id)!!

    /**
     * The false default means a key that was never written counts as unfolded.
     */
    private fun folded() = PreferenceHelper.getPreferences().getBoolean(SensitivityValueFragment.VALUE_FRAGMENT_FOLD_KEY, false)

    /** The fold button's icon colour: sensitivity_expand is green, sensitivity_fold orange. */
    private fun foldIcon() = (view<ImageView>(R.id.sensitivity_value_iv_fold).drawable as GradientDrawable).color!!.defaultColor

    private fun assertShows(bean: SensitivityBean) {
        assertEquals(View.VISIBLE, view<View>(R.id.sensitivity_value_root).visibility)
        assertEquals(bean.name, view<TextView>(R.id.sensitivity_value_tv_user_name).text.toString())
        // These five values must appear both as text and as progress; for beanA that is 20, 30,
        // 40, 50, 60 in both places.
        val values = listOf(bean.scope2x, bean.scope4x, bean.awm, bean.general, bean.redDot)
        val texts = listOf(R.id.sensitivity_value_tv_scope2x_value, R.id.sensitivity_value_tv_scope4x_value,
            R.id.sensitivity_value_tv_awm_value, R.id.sensitivity_value_tv_general_value, R.id.sensitivity_value_tv_reddot_value)
        assertEquals(values.map { it.toString() }, texts.map { view<TextView>(it).text.toString() })
        assertEquals(values, bars())
        // beanB has an empty demo, so its YouTube button must be GONE, while beanA's link makes it
        // VISIBLE.
        val youtube = if (bean.demo.isEmpty()) View.GONE else View.VISIBLE
        assertEquals(youtube, view<View>(R.id.sensitivity_value_iv_youtube).visibility)
    }

    private fun bars() = listOf(R.id.sensitivity_value_tv_scope2x_pb, R.id.sensitivity_value_tv_scope4x_pb,
        R.id.sensitivity_value_tv_awm_pb, R.id.sensitivity_value_tv_general_pb, R.id.sensitivity_value_tv_reddot_pb)
        .map { view<ProgressBar>(it).progress }

    @Test
    fun showsBeansFoldsAndHidesDefault() {
        val fragment = show()
        val container = view<View>(R.id.sensitivity_value_cl_container)
        // The ARGB literals exceed Int.MAX_VALUE, so they are Longs; toInt keeps the low 32 bits,
        // which is the signed colour int a ColorStateList returns.
        val green = 0xFF4CAF50.toInt()
        val orange = 0xFFFF9800.toInt()

        // setSensitivityBean returns whether the bean was accepted, which is false while an
        // animation is running, as checked below.
        assertTrue(fragment.setSensitivityBean(beanA))
        idle()
        assertShows(beanA)

        // the YouTube button opens the demo link in a WebViewFragment
        view<View>(R.id.sensitivity_value_iv_youtube).performClick()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("WebViewFragment") is WebViewFragment)
        activity.supportFragmentManager.popBackStackImmediate()

        // fold: beans are refused while the animation runs, then the container is gone and the state kept
        view<View>(R.id.sensitivity_value_iv_fold).performClick()
        // This is asserted before idling, while the fold animation started by the click is still
        // running.
        assertFalse(fragment.canChangeSensitivity())
        assertFalse(fragment.setSensitivityBean(beanB))
        idle()
        assertTrue(fragment.canChangeSensitivity())
        assertEquals(View.GONE, container.visibility)
        assertEquals(green, foldIcon())
        assertTrue(folded())

        // a new bean while folded unfolds the container to its full height
        assertTrue(fragment.setSensitivityBean(beanB))
        idle()
        assertEquals(View.VISIBLE, container.visibility)
        // A positive height is checked as well as visibility, because a visible container left at
        // height 0 would show nothing.
        assertTrue(container.layoutParams.height > 0)
        assertEquals(orange, foldIcon())
        assertFalse(folded())
        assertShows(beanB)

        // the default bean folds the whole panel away and zeroes the bars
        assertTrue(fragment.setSensitivityBean(defaultBean))
        idle()
        assertEquals(View.GONE, view<View>(R.id.sensitivity_value_root).visibility)
        // The default bean sets the bars to 0, not to its own -1 values.
        assertEquals(listOf(0, 0, 0, 0, 0), bars())

        // back from the default: the panel expands again with the new values
        assertTrue(fragment.setSensitivityBean(beanA))
        idle()
        assertShows(beanA)

        // a default first bean hides the values at once
        val second = show()
        assertTrue(second.setSensitivityBean(defaultBean))
        // No idle comes before this assert: for a first bean the hide happens at once, with no
        // animation.
        assertEquals(View.GONE, view<View>(R.id.sensitivity_value_root).visibility)

        // the kept fold state is honoured at the next first open: values set, container folded
        PreferenceHelper.getPreferences().putBoolean(SensitivityValueFragment.VALUE_FRAGMENT_FOLD_KEY, true)
        val third = show()
        assertTrue(third.setSensitivityBean(beanB))
        // This is again checked without idling: the kept fold state is applied at once rather than
        // animated.
        assertEquals(View.GONE, view<View>(R.id.sensitivity_value_cl_container).visibility)
        assertEquals(green, foldIcon())
        assertShows(beanB)
    }
}
