/*
 * Shows one sensitivity bean's values as text and five progress bars, and animates two collapsible
 * areas: the detail container, toggled by the fold button, and the whole value root, hidden while
 * a default bean is set. The first global layout records both areas' heights, and the height and
 * alpha animations use them as full size. setSensitivityBean is the outside entry point: it
 * compares the new bean and the previous one against the default and then shows, hides, reveals or
 * only re-animates the bars. One isDoAnimation flag is shared by both layout animations, so only
 * one runs at a time, and setSensitivityBean refuses beans while it is set. The fold state is
 * saved under VALUE_FRAGMENT_FOLD_KEY and read on first display to restore a folded layout without
 * animating.
 */
package com.teltator.cod.home.ui

import android.animation.ValueAnimator
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.teltator.cod.R
import com.teltator.cod.ViewIds
import com.teltator.cod.base.BaseFragment
import com.teltator.cod.basesdk.hiido.HiidoReporter
import com.teltator.cod.basesdk.PreferenceHelper
import com.teltator.cod.home.repo.bean.SensitivityBean
import com.teltator.cod.home.viewmodel.SensitivityViewModel
import com.teltator.cod.utils.AnimationCallback
import com.teltator.cod.utils.AnimationUtils
import com.teltator.cod.webview.WebViewLauncher

class SensitivityValueFragment : BaseFragment() {

    /**
     * Last bean accepted by setSensitivityBean; null until the first accepted call, which is how
     * that method tells a first display from an update.
     */
    private var sensitivityBean: SensitivityBean? = null

    /**
     * Set from the start of either layout animation until its onAnimationEnd; blocks further
     * layout animations and makes setSensitivityBean return false. The progress bar animation
     * never sets it.
     */
    private var isDoAnimation: Boolean = false

    private lateinit var sensitivityValueClContainer: ConstraintLayout

    private lateinit var sensitivityValueRoot: ConstraintLayout

    /**
     * Detail container height in pixels from the first layout, -1 before that; used as the full
     * height when folding or unfolding the detail area.
     */
    private var detailContainerHeight: Int = -1

    /**
     * Root height from the first layout; only read as the target height when the root is revealed.
     */
    private var valueRootHeight: Int = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sensitivity_value, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        sensitivityValueClContainer = view.findViewById(R.id.sensitivity_value_cl_container)
        sensitivityValueRoot = view.findViewById(R.id.sensitivity_value_root)
        // record the measured heights once, used by the expand / collapse animations
        sensitivityValueRoot.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself after its first call, so both heights come from the
                // first layout pass only and later size changes are not picked up.
                detailContainerHeight = sensitivityValueClContainer.measuredHeight
                valueRootHeight = sensitivityValueRoot.measuredHeight
                sensitivityValueRoot.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        initEvent()
    }

    private fun initEvent() {
        // out link to youtube
        requireView().findViewById<ImageView>(ViewIds.Id.sensitivity_value_iv_youtube)
            .setOnClickListener {
                // With no bean accepted yet, the click does nothing.
                sensitivityBean?.let {
                    WebViewLauncher.launch(activity, it.demo)
                    HiidoReporter.report(it.id, "1")
                }
            }

        // click fold btn
        requireView().findViewById<ImageView>(ViewIds.Id.sensitivity_value_iv_fold)
            .setOnClickListener {
                // The reported value is true when the container is visible, that is, when this
                // click folds it.
                HiidoReporter.report(sensitivityValueClContainer.visibility == View.VISIBLE)
                // Toggles: a visible container is collapsed; a GONE or INVISIBLE one is expanded.
                expandSensitivityDetailLayout(sensitivityValueClContainer.visibility != View.VISIBLE)
            }
    }

    /**
     * Lets the host check before offering a new bean, matching the refusal in setSensitivityBean.
     */
    fun canChangeSensitivity(): Boolean {
        return !isDoAnimation
    }

    private fun expandSensitivityDetailLayout(expand: Boolean) {
        // Ignored while any layout animation runs, and when the container is already in the
        // requested state, so the flag is only set when an animation really starts.
        if (isDoAnimation)
            return
        if (expand) {
            if (sensitivityValueClContainer.visibility == View.VISIBLE)
                return
        }
        if (!expand) {
            if (sensitivityValueClContainer.visibility != View.VISIBLE)
                return
        }

        // start animation
        isDoAnimation = true
        AnimationUtils.animate(0, ANIM_DURA, FastOutSlowInInterpolator(), object : AnimationCallback {
            override fun onAnimationStart(animation: ValueAnimator) {
                // Set at start so an expand fades in from fully transparent and a collapse fades
                // out from opaque.
                sensitivityValueClContainer.alpha = if (expand) 0F else 1F
            }

            override fun onAnimationUpdate(animation: ValueAnimator) {
                // Frames can arrive after the fragment is detached; view work is skipped then.
                if (isFragmentAttached()) {
                    val value = animation.animatedValue as Float;
                    var height: Int = 0
                    if (expand) {
                        // The animated value scales the recorded height, e.g. with
                        // detailContainerHeight 400 and value 0.25 the container is 100 px tall.
                        height = (detailContainerHeight * value).toInt()
                        // The container becomes visible on the first frame with a positive height,
                        // not at the start.
                        if (height > 0 && sensitivityValueClContainer.visibility != View.VISIBLE) {
                            sensitivityValueClContainer.visibility = View.VISIBLE
                        }
                        sensitivityValueClContainer.alpha = value
                    } else {
                        // Collapse runs the same fraction in reverse: 400 px at value 0.25 gives
                        // 300 px, reaching 0 at value 1.
                        height = ((1 - value) * detailContainerHeight).toInt()
                        if (height == 0 && sensitivityValueClContainer.visibility != View.GONE) {
                            sensitivityValueClContainer.visibility = View.GONE
                        }
                        sensitivityValueClContainer.alpha = 1 - value
                    }

                    // A zero height is never written; at that point the collapse has already made
                    // the view GONE instead.
                    if (height > 0) {
                        setViewLayoutParamsHeight(sensitivityValueClContainer, height)
                    }
                }
            }

            override fun onAnimationEnd(animation: ValueAnimator) {
                if (isFragmentAttached()) {
                    if (!expand) {
                        // Forced to GONE at the end because truncation may leave the last frame
                        // above zero; the saved true restores the folded layout on the next first
                        // display.
                        sensitivityValueClContainer.visibility = View.GONE
                        requireView().findViewById<ImageView>(ViewIds.Id.sensitivity_value_iv_fold)
                            .setImageResource(R.drawable.sensitivity_expand)
                        PreferenceHelper.getPreferences().putBoolean(VALUE_FRAGMENT_FOLD_KEY, true)
                    } else {
                        requireView().findViewById<ImageView>(ViewIds.Id.sensitivity_value_iv_fold)
                            .setImageResource(R.drawable.sensitivity_fold)
                        PreferenceHelper.getPreferences().putBoolean(VALUE_FRAGMENT_FOLD_KEY, false)
                    }
                }
                // Cleared outside the attach check so a detached fragment does not stay locked.
                isDoAnimation = false
            }
        })
    }

    /**
     * Same guards as the detail animation, applied to the whole value root.
     */
    private fun expandValueFragment(expand: Boolean) {
        if (isDoAnimation)
            return
        if (expand) {
            if (sensitivityValueRoot.visibility == View.VISIBLE)
                return
        }
        if (!expand) {
            if (sensitivityValueRoot.visibility != View.VISIBLE)
                return
        }

        isDoAnimation = true
        // A collapse starts from the root's current height; an expand uses the height recorded at
        // first layout, since the root is hidden at that point.
        var height = sensitivityValueRoot.getHeight()
        if (expand) {
            height = valueRootHeight
        }

        // start animation
        AnimationUtils.animate(0, ANIM_DURA, FastOutSlowInInterpolator(), object : AnimationCallback {
            override fun onAnimationStart(animation: ValueAnimator) {
                sensitivityValueRoot.alpha = if (expand) 0F else 1F
            }

            override fun onAnimationUpdate(animation: ValueAnimator) {
                if (isFragmentAttached()) {
                    val value = animation.animatedValue as Float;
                    var frameHeight = 0
                    if (expand) {
                        frameHeight = (height * value).toInt()
                        if (frameHeight > 0 && sensitivityValueRoot.visibility != View.VISIBLE) {
                            sensitivityValueRoot.visibility = View.VISIBLE
                        }
                        sensitivityValueRoot.alpha = value
                    } else {
                        frameHeight = ((1 - value) * height).toInt()
                        if (frameHeight == 0 && sensitivityValueRoot.visibility != View.GONE) {
                            sensitivityValueRoot.visibility = View.GONE
                        }
                        sensitivityValueRoot.alpha = 1 - value
                    }

                    if (frameHeight > 0) {
                        setViewLayoutParamsHeight(sensitivityValueRoot, frameHeight)
                    }
                }
            }

            override fun onAnimationEnd(animation: ValueAnimator) {
                if (isFragmentAttached()) {
                    if (!expand) {
                        // Hides the root and zeroes all bars, so a later reveal animates the bars
                        // up from zero.
                        updateDefaultUi()
                    } else {
                        // Restores WRAP_CONTENT so the root follows its content instead of the
                        // fixed pixel height left by the last frame.
                        setViewLayoutParamsHeight(sensitivityValueRoot, ViewGroup.LayoutParams.WRAP_CONTENT)
                        PreferenceHelper.getPreferences().putBoolean(VALUE_FRAGMENT_FOLD_KEY, false)
                    }
                }
                isDoAnimation = false
            }
        })
    }

    /**
     * Returns false without storing the bean while a layout animation runs, leaving the caller to
     * retry; otherwise stores it and returns true.
     */
    fun setSensitivityBean(sensitivityBean: SensitivityBean): Boolean {
        if (isDoAnimation) {
            return false
        }
        // A default bean on first call just sets the default look; later it collapses the root,
        // whose end step does the same.
        if (SensitivityViewModel.isDefaultSensitivity(sensitivityBean)) {
            if (this.sensitivityBean == null) {
                updateDefaultUi()
            } else {
                expandValueFragment(false)
            }
        } else if (this.sensitivityBean == null) {
            // first update
            updateSensitivityUi(sensitivityBean, false, true)
        } else if (SensitivityViewModel.isDefaultSensitivity(this.sensitivityBean!!)) {
            // need expand value
            if (sensitivityValueClContainer.visibility != View.VISIBLE) {
                // show the detail layout directly, only the value layout is animated
                sensitivityValueClContainer.visibility = View.VISIBLE
                // The detail area is sized to its content at full opacity here because the root's
                // own fade covers it.
                setViewLayoutParamsHeight(sensitivityValueClContainer, ViewGroup.LayoutParams.WRAP_CONTENT)
                sensitivityValueClContainer.alpha = 1F
                requireView().findViewById<ImageView>(ViewIds.Id.sensitivity_value_iv_fold)
                    .setImageResource(R.drawable.sensitivity_fold)
            }
            // Order matters: the root animation starts first, and updateSensitivityUi with
            // isExpand true leaves the root's visibility to that animation while the bars animate.
            expandValueFragment(true)
            updateSensitivityUi(sensitivityBean, true)
        } else {
            if (sensitivityValueClContainer.visibility == View.VISIBLE) {
                // layout already expand , so only anim value process
                updateSensitivityUi(sensitivityBean)
            } else {
                // Detail area folded: it is unfolded while the bars move to the new values.
                expandSensitivityDetailLayout(true)
                updateSensitivityUi(sensitivityBean, true)
            }
        }
        // Stored in every branch, including when an animation call above returned early.
        this.sensitivityBean = sensitivityBean
        return true
    }

    /**
     * Reassigning layoutParams makes the view request a new layout with the new height.
     */
    private fun setViewLayoutParamsHeight(view: View, height: Int) {
        val params = view.layoutParams
        params.height = height
        view.layoutParams = params
    }

    private fun updateDefaultUi() {
        sensitivityValueRoot.visibility = View.GONE
        requireView().findViewById<ProgressBar>(ViewIds.Id.sensitivity_value_tv_scope2x_pb).progress = 0
        requireView().findViewById<ProgressBar>(ViewIds.Id.sensitivity_value_tv_scope4x_pb).progress = 0
        requireView().findViewById<ProgressBar>(ViewIds.Id.sensitivity_value_tv_awm_pb).progress = 0
        requireView().findViewById<ProgressBar>(ViewIds.Id.sensitivity_value_tv_general_pb).progress = 0
        requireView().findViewById<ProgressBar>(ViewIds.Id.sensitivity_value_tv_reddot_pb).progress = 0
    }

    /**
     * isExpand true leaves root visibility to the caller's animation; firstOpen lets a saved
     * folded state skip the bar animation.
     */
    private fun updateSensitivityUi(bean: SensitivityBean, isExpand: Boolean = false, firstOpen: Boolean = false) {
        if (!isExpand) {
            // 刷新成数据，第一次刷新才需要展现
            sensitivityValueRoot.visibility = View.VISIBLE
        }
        requireView().findViewById<TextView>(ViewIds.Id.sensitivity_value_tv_user_name).text = bean.name
        if (TextUtils.isEmpty(bean.demo)) {
            requireView().findViewById<ImageView>(ViewIds.Id.sensitivity_value_iv_youtube).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(ViewIds.Id.sensitivity_value_iv_youtube).visibility = View.VISIBLE
        }
        updateSensitivityTextViewValue(bean)

        // Current progress values are captured before animating so each bar moves from where it
        // is, e.g. start 20, target 60, value 0.5 gives 40.
        val startPair = Pair(requireView().findViewById<ProgressBar>(ViewIds.Id.sensitivity_value_tv_scope2x_pb).progress,
            requireView().findViewById<ProgressBar>(ViewIds.Id.sensitivity_value_tv_scope4x_pb).progress)
        val startTriple = Triple(requireView().findViewById<ProgressBar>(ViewIds.Id.sensitivity_value_tv_awm_pb).progress,
            requireView().findViewById<ProgressBar>(ViewIds.Id.sensitivity_value_tv_general_pb).progress,
            requireView().findViewById<ProgressBar>(ViewIds.Id.sensitivity_value_tv_reddot_pb).progress)

        if (firstOpen && PreferenceHelper.getPreferences().getBoolean(VALUE_FRAGMENT_FOLD_KEY, false)) {
            // 如果之前是收起状态，第一次打开的时候进度条直接刷成位置，不要动画
            initSensitivityProgressFirstOpenFold(bean)
            // Root sized to content with the detail area hidden and the expand icon shown,
            // matching the saved folded state.
            setViewLayoutParamsHeight(sensitivityValueRoot, ViewGroup.LayoutParams.WRAP_CONTENT)
            sensitivityValueClContainer.visibility = View.GONE
            requireView().findViewById<ImageView>(ViewIds.Id.sensitivity_value_iv_fold)
                .setImageResource(R.drawable.sensitivity_expand)
            return
        }

        // Not guarded by isDoAnimation, so a bar animation can overlap a layout animation or
        // another bar animation.
        AnimationUtils.animate(0, ANIM_DURA, FastOutSlowInInterpolator(), object : AnimationCallback {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                if (isFragmentAttached()) {
                    val value = animation.animatedValue as Float;
                    requireView().findViewById<ProgressBar>(ViewIds.Id.sensitivity_value_tv_scope2x_pb).progress = (value * (bean.scope2x - startPair.first) + startPair.first).toInt()
                    requireView().findViewById<ProgressBar>(ViewIds.Id.sensitivity_value_tv_scope4x_pb).progress = (value * (bean.scope4x - startPair.second) + startPair.second).toInt()
                    requireView().findViewById<ProgressBar>(ViewIds.Id.sensitivity_value_tv_awm_pb).progress = (value * (bean.awm - startTriple.first) + startTriple.first).toInt()
                    requireView().findViewById<ProgressBar>(ViewIds.Id.sensitivity_value_tv_general_pb).progress = (value * (bean.general - startTriple.second) + startTriple.second).toInt()
                    requireView().findViewById<ProgressBar>(ViewIds.Id.sensitivity_value_tv_reddot_pb).progress = (value * (bean.redDot - startTriple.third) + startTriple.third).toInt()
                }
            }
        })
    }

    /**
     * Text values change at once; only the bars animate.
     */
    private fun updateSensitivityTextViewValue(bean: SensitivityBean) {
        requireView().findViewById<TextView>(ViewIds.Id.sensitivity_value_tv_general_value).text = bean.general.toString()
        requireView().findViewById<TextView>(ViewIds.Id.sensitivity_value_tv_reddot_value).text = bean.redDot.toString()
        requireView().findViewById<TextView>(ViewIds.Id.sensitivity_value_tv_scope2x_value).text = bean.scope2x.toString()
        requireView().findViewById<TextView>(ViewIds.Id.sensitivity_value_tv_scope4x_value).text = bean.scope4x.toString()
        requireView().findViewById<TextView>(ViewIds.Id.sensitivity_value_tv_awm_value).text = bean.awm.toString()
    }

    /**
     * Sets each bar straight to its target value with no animation.
     */
    private fun initSensitivityProgressFirstOpenFold(bean: SensitivityBean) {
        requireView().findViewById<ProgressBar>(ViewIds.Id.sensitivity_value_tv_scope2x_pb).progress = bean.scope2x
        requireView().findViewById<ProgressBar>(ViewIds.Id.sensitivity_value_tv_scope4x_pb).progress = bean.scope4x
        requireView().findViewById<ProgressBar>(ViewIds.Id.sensitivity_value_tv_awm_pb).progress = bean.awm
        requireView().findViewById<ProgressBar>(ViewIds.Id.sensitivity_value_tv_general_pb).progress = bean.general
        requireView().findViewById<ProgressBar>(ViewIds.Id.sensitivity_value_tv_reddot_pb).progress = bean.redDot
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        val TAG = SensitivityValueFragment::class.java.simpleName!!
        /**
         * Preference key; true means the detail area was left folded.
         */
        const val VALUE_FRAGMENT_FOLD_KEY = "VALUE_FRAGMENT_FOLD_KEY"
        /**
         * Duration in milliseconds used by all three animations.
         */
        const val ANIM_DURA = 300L
        fun newInstance(): SensitivityValueFragment {
            return SensitivityValueFragment()
        }
    }
}
