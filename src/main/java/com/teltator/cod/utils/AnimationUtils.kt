/*
 * animate builds a 0-to-1 ValueAnimator, applies delay, duration and an optional interpolator,
 * wires update, start and end to the callback and starts it at once; createAnimator does the same
 * with the default interpolator. releaseAnimator detaches the listeners before cancelling, so the
 * callback hears nothing of the cancel.
 */
package com.teltator.cod.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.animation.ValueAnimator

/**
 * Starts 0..1 float animators that report to an AnimationCallback.
 */
object AnimationUtils {

    fun createAnimator(delay: Long, duration: Long, animationCallback: AnimationCallback): ValueAnimator {
        return animate(delay, duration, null, animationCallback)
    }

    fun animate(delay: Long, duration: Long, interpolator: TimeInterpolator?, callback: AnimationCallback): ValueAnimator {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.startDelay = delay
        animator.duration = duration
        // A null interpolator leaves ValueAnimator's default in place.
        if (interpolator != null) {
            animator.interpolator = interpolator
        }
        animator.addUpdateListener { callback.onAnimationUpdate(it) }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // The callback gets the ValueAnimator itself, so it can read animatedValue without
                // a cast.
                callback.onAnimationStart(animator)
            }

            override fun onAnimationEnd(animation: Animator) {
                callback.onAnimationEnd(animator)
            }
        })
        animator.start()
        return animator
    }

    /**
     * Accepts null, so a field that was never set can be released.
     */
    fun releaseAnimator(animator: ValueAnimator?) {
        animator?.removeAllUpdateListeners()
        animator?.removeAllListeners()
        animator?.cancel()
    }
}
