/*
 * Shows a launch screen listing the given game entries. The background fades and slides up, then a
 * Lottie animation plays, while each entry in turn swaps its icon for a tick mark. The list
 * arrives through newInstance as a plain field, so onSaveInstanceState copies it into the saved
 * Bundle and onViewCreated reads it back after recreation. onViewCreated needs the list before
 * anything else: initView then fills the container that startAnim counts, and every animator goes
 * into mAnimators so onDestroy can release it.
 */
package com.teltator.cod.home.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.teltator.cod.R
import com.teltator.cod.base.BaseFragment
import com.teltator.cod.basesdk.utils.LogUtil
import com.teltator.cod.basesdk.utils.ScreenInfo
import com.teltator.cod.home.repo.bean.GameAssistBean
import com.teltator.cod.utils.AnimationCallback
import com.teltator.cod.utils.AnimationUtils
import com.teltator.cod.utils.ImageLoader
import kotlinx.android.synthetic.main.fragment_game_launch.*

class GameLaunchFragment : BaseFragment() {

    companion object {
        const val TAG = "GameLaunchFragment"

        const val BG_ICON_ALPHA_ANIM_DURA = 300L
        const val ITEM_ANIM_DELAY_INIT = 300L
        /**
         * Entry i starts after ITEM_ANIM_DELAY_INIT + i * ITEM_ANIM_DELAY_INTERVAL, so entry 2
         * waits 300 + 2 * 250 = 800.
         */
        const val ITEM_ANIM_DELAY_INTERVAL = 250L
        const val ITEM_TRANS_SCALE_DURA = 150L

        /**
         * Key for the list in the saved-state Bundle; onSaveInstanceState and onViewCreated must
         * use the same key.
         */
        private var gameItemKey = "GAME_ITEM_KEY"

        fun newInstance(list: ArrayList<GameAssistBean>?): GameLaunchFragment {
            val fragment = GameLaunchFragment()
            val bundle = Bundle()
            // The list is kept only in the field, not in the Bundle, so it survives recreation
            // only through onSaveInstanceState.
            fragment.mList = list
            fragment.arguments = bundle
            return fragment
        }
    }

    private var mList: ArrayList<GameAssistBean>? = null

    // Called when onViewCreated has no list to show; the fragment then skips building its views
    // and animations.
    var goBackListener: (() -> Unit)? = null

    /** 弹出动画时背景移动的距离（屏幕高度减去 dimen 值） */
    private var bgTranslationY = 0

    private var played = false

    private lateinit var lottieView: LottieAnimationView

    /** 动画列表，用于动画停止 */
    private val mAnimators = ArrayList<ValueAnimator>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The start offset is the screen height minus the dimen: with a 1920 px screen and a 200
        // px dimen, the root starts 1720 px down.
        bgTranslationY = resources.getDimensionPixelOffset(R.dimen.fd_ff_launch_fragment_animation_translation_offset)
            .let { ScreenInfo.getInstance(context!!).getScreenHeight() - it }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            // The navigation bar colour is set only on API 21 and above.
            activity?.window?.navigationBarColor = Color.parseColor("#E6121212")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_game_launch, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        LogUtil.debug(TAG, "onViewCreated")

        // This runs before the null check below, so lottieView is assigned even when the screen
        // exits early.
        lottieView = view.findViewById(R.id.fragment_game_launch_lav_launching)

        if(mList == null) {
            LogUtil.debug(TAG, "The mList is null")
            // A list that came through newInstance takes priority; the saved copy is read only
            // when the field is null.
            savedInstanceState?.apply {
                mList = this.getParcelableArrayList(gameItemKey)
                LogUtil.debug(TAG, "The savedInstanceState is not null and get mList $mList")
            }
        }

        if(null == mList){
            goBackListener?.invoke()
            return
        }

        // initView must run first: startAnim creates one animator per child that initView adds to
        // the container.
        initView()
        startAnim()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        LogUtil.debug(TAG, "onSaveInstanceState")
        mList?.apply {
            // An empty list is not saved, so after recreation the field stays null and
            // goBackListener fires instead.
            if(this.isNotEmpty()) {
                LogUtil.debug(TAG, "record the mList $mList")
                outState.putParcelableArrayList(gameItemKey, this)
            }
        }
    }

    // 宿主 Activity，为空时抛出异常
    private fun hostActivity(): FragmentActivity {
        // Throws IllegalStateException when the fragment is detached, rather than passing null to
        // ImageLoader.
        return activity ?: throw IllegalStateException("fragment host activity is null")
    }

    private fun initView() {

        val launchList = mList
        if (!isAdded || launchList == null) {
            return
        }
        if (launchList.isNotEmpty()) {
            for (gameItemBean in launchList) {
                // Each entry inflates a fresh row and appends it to the container, so the row at
                // index i matches list element i.
                val view = layoutInflater.inflate(R.layout.item_launch, null)
                view.findViewById<TextView>(R.id.launch_item_tv).text = gameItemBean.name
                ImageLoader.loadImage(
                    hostActivity(),
                    gameItemBean.icon,
                    view.findViewById(R.id.launch_item_iv)//游戏icon
                )
                fragment_game_launch_ll_container.addView(view)
                // The tick stays hidden until that row's animator calls onAnimationStart.
                view.findViewById<ImageView>(R.id.launch_item_iv_tick).visibility =
                    View.GONE
            }
        }
    }

    private fun startAnim() {
        val bgIconAnim = AnimationUtils.createAnimator(
            delay = 0,
            duration = BG_ICON_ALPHA_ANIM_DURA,
            animationCallback = object : AnimationCallback {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    // Each callback checks isAdded, because animator callbacks can arrive after
                    // the fragment is detached.
                    if (!isAdded) {
                        return
                    }
                    val value = animation.animatedValue as Float
                    // 背景之间的渐变透明度动画
                    fragment_game_launch_root.alpha = value
                    // 背景之间的移动位移动画
                    fragment_game_launch_root.translationY =
                        bgTranslationY * (1 - value)
                }

                override fun onAnimationEnd(animation: ValueAnimator) {
                    if (!isAdded) {
                        return
                    }
                    // The Lottie animation loads only after the background animator ends, so it
                    // plays over a settled background.
                    lottieView.setImageAssetsFolder("images/")
                    lottieView.setAnimation("launching.json")
                    lottieView.addAnimatorListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator?) {}
                        override fun onAnimationEnd(animation: Animator?) {
                            // When the Lottie run ends, it is cancelled and held at progress 0.45,
                            // which leaves that frame on screen.
                            lottieView.cancelAnimation()
                            lottieView.setProgress(0.45f)
                        }
                        override fun onAnimationCancel(animation: Animator?) {}
                        override fun onAnimationRepeat(animation: Animator?) {}
                    })
                    lottieView.playAnimation()
                }
            })

        mAnimators.add(bgIconAnim)
        val launchList = fragment_game_launch_ll_container
        val itemCount = launchList.childCount
        // 每个游戏条目依次播放勾选动画
        for (index in 0 until itemCount) {
            val itemAnim = AnimationUtils.createAnimator(
                delay = ITEM_ANIM_DELAY_INIT + index * ITEM_ANIM_DELAY_INTERVAL,
                duration = ITEM_TRANS_SCALE_DURA,
                animationCallback = object : AnimationCallback {
                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        if (!isAdded) {
                            return
                        }
                        val value = animation.animatedValue as Float
                        showGameItemAnim(value, index)
                    }

                    override fun onAnimationStart(animation: ValueAnimator) {
                        if (!isAdded) {
                            return
                        }
                        // 开始时显示勾选图标，并从 0 开始缩放
                        getGameItemNode(index)?.findViewById<ImageView>(R.id.launch_item_iv_tick)
                            ?.let {
                            it.visibility = View.VISIBLE
                            it.scaleX = 0F
                            it.scaleY = 0F
                        }
                    }
                })

            mAnimators.add(itemAnim)
        }
    }

    private fun getGameItemNode(gameItemIndex: Int): View? {
        // ViewGroup.getChildAt returns null for an index out of range, and callers handle that
        // with safe calls.
        return fragment_game_launch_ll_container.getChildAt(
            gameItemIndex
        )
    }

    // Cross-fades by scale: the game icon shrinks by 1 - value while the tick grows by value, so
    // at 0.25 the icon is at 0.75 and the tick at 0.25.
    private fun showGameItemAnim(floatValue: Float, gameItemIndex: Int) {
        if (!isAdded) {
            return
        }
        var bgIconNode: ImageView? = null
        var iconLoadingNode: ImageView? = null
        getGameItemNode(gameItemIndex)?.let {
            //加速图标
            iconLoadingNode = it.findViewById(R.id.launch_item_iv_tick)
            //游戏icon图片
            bgIconNode = it.findViewById(R.id.launch_item_iv)

        }
        bgIconNode?.let {
            it.scaleX = 1.0f - floatValue //-->  1.0f - 0.0f
            it.scaleY = 1.0f - floatValue
        }

        iconLoadingNode?.let {
            it.scaleX = floatValue //0.0f --> 1.0f
            it.scaleY = floatValue
        }
    }

    override fun onDestroy() {
        // Every animator made in startAnim is released here before super.onDestroy.
        mAnimators.forEach {
            AnimationUtils.releaseAnimator(it)
        }
        super.onDestroy()
    }
}
