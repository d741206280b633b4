package com.teltator.cod.base

import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import com.teltator.cod.utils.DensityUtils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * @description:DialogFragment基类，弹窗基类
 */
open class BaseDialogFragment : DialogFragment() {
    private var compositeDisposable: CompositeDisposable? = null


    private fun unSubscribe() {
        if (compositeDisposable != null) {
            compositeDisposable!!.dispose()
        }
    }

    open fun addSubscribe(disposable: Disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable!!.add(disposable)
    }

    fun dp2px(dpValue: Float): Int {
        return DensityUtils.dp2px(dpValue, activity)
    }

    /**
     * If the manager has saved its state, showing now would throw, so the show waits until
     * onResume; any exception from showing is swallowed.
     */
    override fun show(manager: FragmentManager, tag: String) {
        mPausedAction.pause(manager.isStateSaved, object : ActionCallback {
            override fun call() {
                try {
                    super@BaseDialogFragment.show(manager, tag)
                } catch (e: Throwable) {
                }

            }
        })
    }

    override fun onResume() {
        super.onResume()
        mPausedAction.resume()
    }

    interface ActionCallback {
        fun call()
    }

    private val mPausedAction = PausedAction()

    inner class PausedAction {

        private var mCallback: ActionCallback? = null

        // Only one deferred callback is kept; a later paused call replaces the earlier one.
        fun pause(shouldPause: Boolean, callback: ActionCallback) {
            if (shouldPause) {
                mCallback = callback
            } else {
                callback.call()
            }
        }

        fun resume() {
            if (mCallback != null) {
                mCallback!!.call()
                // Cleared after running, so a deferred show happens once per pause.
                mCallback = null
            }
        }
    }

    override fun onDestroy() {
        //需要在onDestroy中解除绑定
        unSubscribe()
        super.onDestroy()
    }
}
