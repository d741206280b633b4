/*
 * Base fragment with window helpers for the status bar, navigation bar and fullscreen flags, Rx
 * subscription disposal tied to its lifetime, and back-press routing. onBackPressed chooses
 * between three paths: it delegates to child fragments that implement BackPressHandler, pops the
 * child back stack, or removes this fragment through goBack. Subscriptions collect in a lazily
 * created CompositeDisposable that onDestroy disposes.
 */
package com.teltator.cod.base

import android.graphics.Color
import android.os.Build
import android.support.v4.app.Fragment
import android.view.View
import android.view.WindowManager
import com.teltator.cod.R
import com.teltator.cod.basesdk.utils.LogUtil
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import common.BackPressHandler

/**
 * @description:Fragment基类
 */
open class BaseFragment : Fragment(), BackPressHandler {

    companion object {
        private const val TAG = "BaseFragment"
    }

    /**
     * Null until addSubscribe first runs; addToDisposable does nothing while it is null, so a
     * Disposable passed there before any addSubscribe is not tracked.
     */
    private var compositeDisposable: CompositeDisposable? = null

    /**
     * 透明状态栏
     */
    protected fun setTransparentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView: View? = activity?.window?.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            // Assigning the flag replaces every existing systemUiVisibility flag rather than
            // adding to them.
            decorView?.systemUiVisibility = option
            activity?.window?.statusBarColor = Color.TRANSPARENT
            activity?.window?.navigationBarColor = Color.parseColor("#212121")
        }
    }

    protected fun setFullScreenOrNot(fullScreen: Boolean) {
        val param: WindowManager.LayoutParams? = activity?.window?.attributes
        if (param != null) {
            // Sets or clears only the FLAG_FULLSCREEN bit and keeps the other flags; the
            // attributes are written back so the window applies the change.
            param.flags = if (fullScreen) param.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN else param.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            activity?.window?.attributes = param
        }
    }

    /**
     * The view from onCreateView; throws before it exists or after it is destroyed.
     */
    fun requireView(): View {
        return view ?: throw IllegalStateException("Fragment $this has no view")
    }

    fun isFragmentAttached() : Boolean {
        // A destroyed activity counts as not attached, even if the fragment itself is not yet
        // detached.
        return if (activity == null || activity!!.isDestroyed) {
            false
        } else {
            isAdded && !isDetached
        }
    }

    fun unSubscribe() {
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

    fun Disposable.addToDisposable() {
        compositeDisposable?.add(this)
    }

    /**
     * 状态栏文字变白色
     */
    protected fun setStatusBarTextWhite() {
        // The whole flag set is replaced, so a SYSTEM_UI_FLAG_LIGHT_STATUS_BAR set by
        // setStatusColor is dropped and the status bar text turns light.
        activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }


    /**
     * 沉浸式状态栏颜色
     */
    fun setStatusColor(color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity?.window
            val decorView = window?.decorView
            val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView?.systemUiVisibility = option
            window ?: return
            // color is a resource id resolved through resources; if resources is null, the bar
            // color becomes 0, which is fully transparent.
            window.statusBarColor = resources?.getColor(color) ?: 0
        }
    }

    override fun onDestroyView() {
        LogUtil.debug(TAG, "$this onDestroyView")
        super.onDestroyView()
    }

    override fun onDestroy() {
        //需要在onDestroy中解除绑定
        unSubscribe()
        LogUtil.debug(TAG, "$this onDestroy")
        super.onDestroy()
    }

    open fun goBack() {

        val exitAnimRes = exitAnimation()

        // An enter animation of 0 means none, so only the exit animation plays; the removal
        // commits synchronously even after state is saved, and the back stack is popped
        // afterwards.
        fragmentManager
                ?.beginTransaction()
                ?.setCustomAnimations(0, exitAnimRes)
                ?.remove(this)
                ?.commitNowAllowingStateLoss()

        fragmentManager?.popBackStack()

    }

    override fun onBackPressed(): Boolean {
        // With zero or one fragment in the parent manager, the press is reported unhandled and
        // left to the caller.
        val fragmentCount = fragmentManager?.fragments?.size ?: 0
        if (fragmentCount <= 1) {
            return false
        }
        var handled = false

        val manager = childFragmentManager

        // With no children, this fragment removes itself and reports the press as handled.
        if (manager.fragments.size == 0) {
            goBack()
            return true
        }

        // Children are asked in the manager's list order, and the first one that handles the press
        // stops the loop.
        for (fragment in manager.fragments) {
            if (fragment is BackPressHandler && fragment.onBackPressed()) {
                handled = true
                break
            }
        }

        if (!handled) {
            // Pops the child back stack, and the pop counts as handling the press.
            if (manager.backStackEntryCount > 1) {
                manager.popBackStack()
                handled = true
            }
        }
        // Returns false when no child handled the press and the child back stack holds one entry
        // or none; for example, a count of 1 leaves the last child in place.
        return handled
    }


    private fun exitAnimation() = R.anim.back_exit
}
