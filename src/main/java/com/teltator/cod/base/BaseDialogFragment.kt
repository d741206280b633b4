/*
 * Defers showing the dialog while its FragmentManager has already saved state, then runs the
 * stored show once the host or the fragment resumes. It also disposes Rx subscriptions gathered
 * through addSubscribe when the fragment is destroyed. show passes a callback to PausedAction,
 * which either runs it at once or keeps it until resume. When state is saved, show also registers
 * a one-shot lifecycle observer on the host that hostOf finds. PausedAction holds only one pending
 * callback, so a later deferred show replaces an earlier one.
 */
package com.teltator.cod.base

import android.arch.lifecycle.GenericLifecycleObserver
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentHostCallback
import android.support.v4.app.FragmentManager
import com.teltator.cod.utils.DensityUtils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * @description:DialogFragment基类，弹窗基类
 */
open class BaseDialogFragment : DialogFragment() {
    /**
     * Created lazily by addSubscribe; while it stays null, unSubscribe has nothing to dispose.
     */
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

    override fun show(manager: FragmentManager, tag: String) {
        // A waiting fragment is not added, so it gets no onResume of its own: the host's resume runs the show.
        if (manager.isStateSaved) hostOf(manager)?.lifecycle?.addObserver(object : GenericLifecycleObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    // The observer removes itself on the first ON_RESUME, so it fires at most once
                    // for each deferred show.
                    source.lifecycle.removeObserver(this)
                    mPausedAction.resume()
                }
            }
        })
        // shouldPause is isStateSaved: false calls super.show immediately, and true stores the
        // call for a later resume.
        mPausedAction.pause(manager.isStateSaved, object : ActionCallback {
            override fun call() {
                try {
                    super@BaseDialogFragment.show(manager, tag)
                } catch (e: Throwable) {
                }

            }
        })
    }

    // FragmentManager keeps its host to itself; the support library's field name is fixed at 28.0.0.
    private fun hostOf(manager: FragmentManager): LifecycleOwner? = manager.javaClass.getDeclaredField("mHost")
            .apply { isAccessible = true }.get(manager).let { (it as? FragmentHostCallback<*>)?.onGetHost() as? LifecycleOwner }

    override fun onResume() {
        super.onResume()
        // Runs a show stored earlier; with nothing pending this does nothing.
        mPausedAction.resume()
    }

    interface ActionCallback {
        fun call()
    }

    private val mPausedAction = PausedAction()

    inner class PausedAction {

        private var mCallback: ActionCallback? = null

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
                // Cleared after the call, so when both the host observer and onResume call resume,
                // the dialog is shown only once.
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
