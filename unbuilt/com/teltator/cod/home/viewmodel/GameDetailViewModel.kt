/*
 * Loads the assist list, game detail, game info, share text, activity notice and sign-in state
 * through Rx API calls and publishes each result into a LiveData field that the UI observes. Every
 * fetch subscribes on the IO scheduler, delivers on the main thread and adds its subscription to
 * one CompositeDisposable, which onCleared clears. Assist lists pass device-capability filters
 * before they are published. The message of the last assist load, or an error marker, is kept in
 * dataFrom so that a connectivity receiver registered at construction can reload the list when the
 * network returns.
 */
package com.teltator.cod.home.viewmodel

import android.app.Application
import android.app.NotificationManager
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.teltator.cod.appsflyer.AppsFlyerTracker
import com.teltator.cod.basesdk.PreferenceHelper
import com.teltator.cod.basesdk.utils.LogUtil
import com.teltator.cod.basesdk.utils.LogUtils
import com.teltator.cod.common.SingleLiveEvent
import com.teltator.cod.home.repo.bean.ActivityNoticeBean
import com.teltator.cod.home.repo.bean.GameAssistBean
import com.teltator.cod.home.repo.bean.GameInfo
import com.teltator.cod.push.PushManager
import com.teltator.cod.utils.NetworkListener
import io.reactivex.disposables.CompositeDisposable
import z1.ActivityNoticeApi
import z1.GameApi
import z1.GameAssistApi
import z1.IoSchedulers
import z1.MainThreadScheduler
import z1.SignApi

/**
 * The extra Context is used to register and unregister the network receiver, so it must stay valid
 * until onCleared runs.
 */
class GameDetailViewModel(val context: Context, application: Application) : AndroidViewModel(application) {

    companion object {
        private val TAG = GameDetailViewModel::class.java.simpleName


        /**
         * Passed as the game id to both getGameDetail and getGameInfo.
         */
        const val FREEFIRE_ID = "flashdog_ff_v2"
        /**
         * These are compared with the message stored in dataFrom. Only the cache, assets and error
         * values trigger a reload when connectivity returns.
         */
        const val DATA_FROM_CACHE = "DATA_FROM_CACHE"
        const val DATA_FROM_ASSETS = "DATA_FROM_ASSETS"
        const val DATA_FROM_REMOTE = "DATA_FROM_REMOTE"
        const val DATA_FROM_ERROR = "DATA_FROM_ERROR"

        /**
         * Below API 23 it returns true. From API 23 on, it reports whether the app has been
         * granted notification policy (Do Not Disturb) access.
         */
        fun checkNotificationPermission(context: Context): Boolean {
            return if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.isNotificationPolicyAccessGranted
            } else {
                true
            }
        }
    }

    /**
     * Set only when the filtered list is an ArrayList. An empty list is still published, but a
     * null data field publishes nothing.
     */
    val gameAssists = MutableLiveData<ArrayList<GameAssistBean>>()
    val gameDetail = MutableLiveData<GameAssistBean>()
    val gameInfo = MutableLiveData<GameInfo>()
    /**
     * Set to true when either assist load starts, and back to false in both its success and error
     * paths.
     */
    val isLoadingData = SingleLiveEvent<Boolean>()
    val activityNotice = MutableLiveData<ActivityNoticeBean>()
    /**
     * True only when todaySigned equals 1, so null data or any other value gives false.
     */
    val signToday = MutableLiveData<Boolean>()
    /**
     * Collects the subscriptions of the fetches so onCleared can dispose them together.
     */
    private val compositeDisposable = CompositeDisposable()
    private val networkListener = NetworkListener()
    /**
     * Starts empty, so a connectivity event that arrives before the first assist result triggers
     * no reload.
     */
    private var dataFrom:String =""

    init {
        // Registering here ties the receiver to the view model's whole lifetime, and onCleared
        // pairs it with the unregister.
        registerNetWorkBroadcastReceiver()
    }

    private fun registerNetWorkBroadcastReceiver() {
        context.registerReceiver(networkListener, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        // Reloads only when the last assist result came from cache, assets or an error. For
        // example, DATA_FROM_CACHE calls getGameAssists(), while any other message, or the initial
        // empty string, does nothing.
        networkListener.onNetworkAvailable = {
            LogUtil.d(TAG, "registerNetWorkBroadcastReceiver onNetworkAvailable ,dataFrom = " + dataFrom +" ")
            if(dataFrom == DATA_FROM_ASSETS || dataFrom == DATA_FROM_ERROR || dataFrom == DATA_FROM_CACHE){
                getGameAssists()
            }
        }
        networkListener.onNetworkUnavailable = {
            LogUtil.d(TAG, "registerNetWorkBroadcastReceiver onNetworkUnavailable ,dataFrom = " + dataFrom)
        }
    }

    /**
     * Raises the loading flag before subscribing. Both callbacks lower it again.
     */
    fun getGameAssists() {
        isLoadingData.value = true
        compositeDisposable.add(

                GameAssistApi
                        .getGameAssists(2)
                        .subscribeOn(IoSchedulers.io())
                        .observeOn(MainThreadScheduler.mainThread())
                        .subscribe(
                                {
                                    LogUtil.d(TAG, "getGameAssists data.message = " + it.message + " ,data = " + it)
                                    isLoadingData.value = false
                                    // An item is kept only if both filters pass; for example,
                                    // tool_highlightrecorder is dropped on API 19. Null data gives
                                    // a null list, so nothing is published, but dataFrom is still
                                    // updated.
                                    var list = it.data?.filter { gameModeFilter(it) && highlightFilter(it) }

                                    // 游戏模式判断权限，有的话默认开关左开启
                                    list?.forEach {
                                        // This can only turn a checked game-mode item off when
                                        // access is missing. It never turns an unchecked item on.
                                        if (it.id == "tool_gamemode" && it.checked) {
                                            it.checked = checkNotificationPermission(context)
                                        }
                                    }

                                    if (list is ArrayList<GameAssistBean>){
                                        gameAssists.value = list
                                    }
                                    // Recorded after publishing so the network callback can decide
                                    // whether this list needs a reload.
                                    dataFrom = it.message
                                },
                                {
                                    isLoadingData.value = false
                                    // Marking the failure makes the next network-available event
                                    // retry the load.
                                    dataFrom = DATA_FROM_ERROR
                                    LogUtil.e(TAG, " getGameAssists, error msg = " + Log.getStackTraceString(it))
                                }
                        )
        )
    }

    /**
     * The notice is published as it arrives, including null data. On error it is only logged and
     * the previous value stays.
     */
    fun getActivityNotice() {
        compositeDisposable.add(
                ActivityNoticeApi
                        .getActivityNotice(context.packageName)
                        .subscribeOn(IoSchedulers.io())
                        .observeOn(MainThreadScheduler.mainThread())
                        .subscribe(
                                {
                                    activityNotice.value = it.data
                                },
                                {
                                    LogUtil.e(TAG, " getActivityNotice, error msg = " + Log.getStackTraceString(it))
                                }
                        )
        )
    }

    /**
     * Reports a notice as shown. The response is ignored and a failure is only logged.
     */
    fun setActivityNoticeShow(id: String) {
        compositeDisposable.add(
                ActivityNoticeApi
                        .setActivityNoticeShow(id)
                        .subscribeOn(IoSchedulers.io())
                        .observeOn(MainThreadScheduler.mainThread())
                        .subscribe(
                                {
                                },
                                {
                                    LogUtil.e(TAG, " setActivityNoticeShow, error msg = " + Log.getStackTraceString(it))
                                }
                        )
        )
    }

    /**
     * Runs the same filtering and permission pipeline as getGameAssists but requests with argument
     * 4. Its message also lands in dataFrom, so a result equal to DATA_FROM_CACHE makes the
     * network callback call getGameAssists.
     */
    fun getGameAssistsFromCacheOnly() {
        isLoadingData.value = true
        var disposable =
                GameAssistApi
                        .getGameAssists(4)
                        .subscribeOn(IoSchedulers.io())
                        .observeOn(MainThreadScheduler.mainThread())
                        .subscribe(
                                    {
                                        LogUtil.d(TAG, "getGameAssistsFromCacheOnly data.message = " + it.message + " ,data = " + it)
                                        isLoadingData.value = false

                                        var list = it.data?.filter { gameModeFilter(it) && highlightFilter(it) }

                                        // 游戏模式判断权限，有的话默认开关左开启
                                        list?.forEach {
                                            if (it.id == "tool_gamemode" && it.checked) {
                                                it.checked = checkNotificationPermission(context)
                                            }
                                        }

                                        if (list is ArrayList<GameAssistBean>){
                                            gameAssists.value = list
                                        }
                                        dataFrom = it.message
                                    },
                                    {
                                        isLoadingData.value = false
                                        dataFrom = DATA_FROM_ERROR
                                        LogUtil.e(TAG, " getGameAssistsFromCacheOnly, error msg = " + Log.getStackTraceString(it))
                                    }
                        )
        compositeDisposable.add(disposable)
    }

    /**
     * The given id is sent together with FREEFIRE_ID, and the result is published to gameDetail.
     */
    fun getGameDetail(id: String) {
        compositeDisposable.add(
                GameApi.getGameDetail(FREEFIRE_ID, id).subscribeOn(IoSchedulers.io())
                        .observeOn(MainThreadScheduler.mainThread())
                        .subscribe(
                                {
                                    gameDetail.value = it.data
                                },
                                {
                                    LogUtil.e(TAG, " getGameDetail, error msg = " + Log.getStackTraceString(it))
                                }
                        )
        )
    }


    fun getGame() {
        compositeDisposable.add(
                GameApi.getGameInfo(FREEFIRE_ID).subscribeOn(IoSchedulers.io())
                        .observeOn(MainThreadScheduler.mainThread())
                        .subscribe(
                                {
                                    gameInfo.value = it.data
                                },
                                {
                                    LogUtil.e(TAG, " getGame, error msg = " + Log.getStackTraceString(it))
                                }
                        )
        )
    }

    fun getShareContent(){
        compositeDisposable.add(
                GameApi.getShareContent()
                        .subscribeOn(IoSchedulers.io())
                        .observeOn(MainThreadScheduler.mainThread())
                        .subscribe(
                                {
                                    // Stores the "ff_share" entry of the returned map. If data is
                                    // null or lacks that key, null is passed to putString.
                                    PreferenceHelper.hiper().putString("KEY_FLASHDOG_SHARE_CONTENT",it.data?.get("ff_share"))
                                },
                                {
                                    LogUtil.e(TAG, " getShareContent, error msg = " + Log.getStackTraceString(it))
                                }
                        )
        )
    }


    /**
     * A tracking event is sent only when switching on, while setGameAssist is called for both
     * states.
     */
    fun saveCheckedData(assist: GameAssistBean, checked: Boolean) {
        if (checked)
            reportAppsFlyerEvent(assist.id)
        GameAssistApi.setGameAssist(
                assist.id, checked
        )
    }

    override fun onCleared() {
        super.onCleared()
        // Unregistering must happen here, because otherwise the receiver stays registered on the
        // context and keeps this view model reachable.
        context.unregisterReceiver(networkListener)
        // Disposes pending subscriptions so their callbacks no longer write into the LiveData
        // fields after clearing.
        compositeDisposable.clear()
    }

    /**
     * Only these three assist ids map to tracking events. Any other id is ignored.
     */
    private fun reportAppsFlyerEvent(assistId: String) {
        when (assistId) {
            "tool_moveassistant" -> {
                AppsFlyerTracker.getInstance().trackEvent(context,
                        "run_circle_feature_on_event")
            }
            "tool_airline" -> {
                AppsFlyerTracker.getInstance().trackEvent(context,
                        "air_line_feature_on_event")
            }
            "tool_mappro" -> {
                AppsFlyerTracker.getInstance().trackEvent(context,
                        "map_pro_feature_on_event")
            }
            else -> {

            }
        }
    }


    /**
     * 游戏模式判断手机是否支持通知策略权限设置，不支持则过滤
     * 高亮过滤图标在5.0之前
     */
    private fun gameModeFilter(bean: GameAssistBean): Boolean {
        // The game-mode item is kept only on API 23 or higher and when some activity can handle
        // the notification policy access settings intent. Every other item passes.
        return if (bean.id == "tool_gamemode") {
            Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                    &&
                    Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS).resolveActivity(context.packageManager) != null
        } else {
            true
        }
    }

    private fun highlightFilter(bean: GameAssistBean): Boolean {
        return if (bean.id == "tool_highlightrecorder") {
            // The highlight recorder item needs API 21 or higher. Other items pass.
            Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
        } else {
            true
        }
    }

    /**
     * Sends the push token to SignApi and publishes whether today is already signed.
     */
    fun getSignSituation() {
        compositeDisposable.add(
                SignApi.getSignSituation(PushManager.getPushToken())
                        .subscribeOn(IoSchedulers.io())
                        .observeOn(MainThreadScheduler.mainThread())
                        .subscribe(
                                {
                                    val result = it.data
                                    signToday.value = result?.todaySigned == 1
                                },
                                {
                                    // Failures are logged at debug level, and signToday keeps its
                                    // previous value.
                                    LogUtils.d(TAG, "getSignSituation occurs exception : ${Log.getStackTraceString(it)}")
                                }
                        )
        )
    }


}
