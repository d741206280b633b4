/*
 * Animator events whose empty defaults let implementers override only the ones they need.
 */
package com.teltator.cod.utils

import android.animation.ValueAnimator

interface AnimationCallback {
    fun onAnimationStart(animation: ValueAnimator) {}

    fun onAnimationUpdate(animation: ValueAnimator) {}

    fun onAnimationEnd(animation: ValueAnimator) {}
}
