/*
 * Drives launching of packages through appController and VCore, and reports whether a launch is
 * still loading through loadingStatueLiveData as GameNameContainer values. launchApp marks the app
 * as loading, then runs a completable that installs the package, optionally kills a running
 * instance, starts it and sends it an initParam bundle with assist and sensitivity settings.
 * Loading is cleared by whichever comes first: the app-created broadcast for the same package, a
 * mUiCallback handler, a launch error, or a 30-second timer. The receiver is registered during
 * construction and unregistered in onCleared, which also disposes pending work.
 */
package com.teltator.cod.home.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.lody.virtual.client.core.VCore
import com.lody.virtual.client.env.e
import com.lody.virtual.helper.utils.q
import com.teltator.cod.basesdk.AppChannel
import com.teltator.cod.basesdk.PreferenceHelper
import com.teltator.cod.basesdk.utils.LogUtil
import com.teltator.cod.basesdk.utils.LogUtils
import common.AppEnvironment
import common.IAppController
import common.SensitivityConverter
import io.reactivex.d
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import z1.adq
import z1.awl
import z1.awp
import z1.awv
import z1.axz

class AppLaunchViewModel(private val context: Context, private val appController: IAppController) : ViewModel() {
    /**
     * Holds the most recent scheduled loading reset, either the 30-second timeout or the one
     * posted by postCurrentStatus.
     */
    private var disposable: Disposable? = null
    /**
     * Collects the launch and engine-wait subscriptions so onCleared can drop any still in flight.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * Observers treat isLoading true as a launch in progress; the packageName inside lets the
     * receiver match its broadcast to the current launch.
     */
    val loadingStatueLiveData = MutableLiveData<GameNameContainer>()

    private val receiver: BroadcastReceiver

    /**
     * Set by launchApp and read only by postCurrentStatus, so callbacks report the name from the
     * latest launch.
     */
    private var gameName: String? = ""

    private val mUiCallback: VCore.e

    companion object {
        private val TAG = AppLaunchViewModel::class.java.simpleName
        private val DEBUG = AppEnvironment.getInstance().isDebug()
    }

    init {
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                LogUtil.debug(TAG, " onReceive action = " + intent.action)
                when (intent.action) {
                    "_VA_protected_com.gokoo.mosfun.application_created.RECEIVE" -> {
                        try {
                            val rawIntent = intent.getParcelableExtra<Intent>("_VA_|_intent_")
                            val pkgName = rawIntent.getStringExtra("package_name")
                            if (loadingStatueLiveData.value?.isLoading == true && pkgName == loadingStatueLiveData.value?.packageName) {
                                loadingStatueLiveData.value = GameNameContainer(false, "", pkgName)
                            }
                        } catch (e: Exception) {
                            // Any failure here, such as a missing nested intent extra, is logged
                            // and the loading state is left unchanged.
                            LogUtil.debug(TAG, " onReceive $e")
                        }
                    }
                    "_VA_protected_com.gokoo.mosfun.application_destroyed.RECEIVE" -> {
                    }
                }
            }
        }
        // This call must follow the receiver assignment above, because it registers that field.
        registAppCreatedBroadcastReceiver()
        // Both the opened and failed handlers end loading the same way, so success and failure
        // look alike to observers.
        mUiCallback = object : VCore.e {
            override fun onAppOpened(packageName: String?, i: Int) {
                postCurrentStatus(packageName)
            }

            override fun onOpenFailed(packageName: String?, i: Int) {
                postCurrentStatus(packageName)
            }

        }
    }

    /**
     * Completion handler for launchApp that does nothing, because loading is ended by the
     * broadcast, a callback or the timeout instead.
     */
    private object EmptyAction : awp {
        override fun a() {}
    }

    fun launchApp(killAppBeforeStart: Boolean, packageName: String, gameName: String, virtualOpen: Boolean) {
        this.gameName = gameName
        // Loading is set true in every case except one: the app was opened virtually, is
        // installed, is already running and is not to be killed. Example: virtualOpen true,
        // installed, running and killAppBeforeStart false leaves the previous value in place.
        if (!virtualOpen) {
            LogUtil.debug(TAG, " this app is opened outside our lulubox, packageName = $packageName")
            loadingStatueLiveData.value = GameNameContainer(true, gameName, packageName)
        }
        if (!appController.isAppInstalled(context, packageName)) {
            loadingStatueLiveData.value = GameNameContainer(true, gameName, packageName)
        } else if (killAppBeforeStart || !appController.isAppRunning(packageName, 0)) {
            loadingStatueLiveData.value = GameNameContainer(true, gameName, packageName)
        }
        // The sensitivity list is read on the calling thread, before the work is deferred.
        val sensitivity = SensitivityViewModel.getSensitivityList()
        this.compositeDisposable.add(
                io.reactivex.a.a(d { it ->
                    val start = System.currentTimeMillis()
                    // Everything in this block runs only once the completable is subscribed below,
                    // so launchApp itself returns without waiting for the install or the start.
                    if (e.d()) {
                        VCore.b().z()
                    }
                    appController.installApp(context, packageName)
                    LogUtil.info(
                            TAG,
                            " launchApp, the install time is " + (System.currentTimeMillis() - start)
                    )

                    val startLaunch = System.currentTimeMillis()
                    // A kill happens only when it was requested and the app is actually running;
                    // the 300 ms pause gives the process time to stop before the restart.
                    if (killAppBeforeStart && appController.isAppRunning(packageName, 0)) {
                        appController.killApp(packageName, 0)
                        try {
                            Thread.sleep(300)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }

                    }
                    val intent = VCore.b()
                            .a(packageName, 0)

                    adq.b().a(intent, 0)
                    // sensitivity
                    val sensitiveCheckIds =
                            PreferenceHelper.getPreferences().getString("GAME_ASSIST_CHECKED_ID_KEY", "")

                    val sensitivityBagForPlugin = SensitivityConverter.toBytes(sensitivity)

                    // Sends the launched package its start parameters: the checked assist IDs
                    // (empty string if none are saved), the record option (default 1) and the
                    // serialized sensitivity bytes.
                    adq.b().a(packageName, 0, Bundle().apply {
                        putString("method", "initParam")
                        putString("assistCheckIds", sensitiveCheckIds)
                        putInt(
                                "GAME_RECORD_OPTION_KEY",
                                PreferenceHelper.getPreferences().getInt("GAME_RECORD_OPTION_KEY", 1)
                        )

                        // A failure writing the sensitivity bytes is logged and the bundle is
                        // still sent without them.
                        try {
                            putByteArray(
                                    "FF_SENSITIVITY_DATA",
                                    sensitivityBagForPlugin
                            )
                        } catch (e: Throwable) {
                            LogUtils.error(TAG, "Write sensitivity occurs error: ${Log.getStackTraceString(e)}")
                        }
                    })
                    LogUtil.info(
                            TAG,
                            " launchApp,  launch time is " + (System.currentTimeMillis() - startLaunch)
                    )
                    it.onComplete()
                }).b(axz.b()).a(awl.a()).a(EmptyAction, object : awv<Throwable> {
                    // On any error in the launch block, loading is cleared here using the gameName
                    // parameter of this call.
                    override fun accept(it: Throwable) {
                        q.d(TAG, "", it)
                        loadingStatueLiveData.value = GameNameContainer(false, gameName, packageName)
                    }
                })
        )
        // Cancels the timeout left by an earlier launch so it cannot clear this launch's loading
        // state early.
        disposable?.dispose()
        // Clear the loading state after 30 seconds at the latest
        disposable = awl.a().a(Runnable {
            loadingStatueLiveData.value = GameNameContainer(false, gameName, packageName)
        }, 30, TimeUnit.SECONDS)
    }

    /**
     * Replaces the stored disposable with a reset that uses the gameName field and empty strings
     * in place of null names.
     */
    private fun postCurrentStatus(packageName: String?) {
        disposable = awl.a().a(Runnable {
            loadingStatueLiveData.value = GameNameContainer(false, gameName ?: "", packageName ?: "")
        })
    }

    fun isAppRunning(packageName: String): Boolean {
        return appController.isAppRunning(packageName, 0)
    }

    /**
     * Does nothing when the engine is already ready; otherwise it blocks in waitForEngine inside a
     * completable, logs how long that took, then calls removeLoading.
     */
    fun launchEngine() {
        if (!appController.isEngineReady()) {
            compositeDisposable.add(
                    io.reactivex.a.a(d { it ->
                        val start = System.currentTimeMillis()
                        appController.waitForEngine()
                        LogUtil.debug(
                                TAG,
                                " waitForEngine time = " + (System.currentTimeMillis() - start)
                        )
                        removeLoading()
                        it.onComplete()
                    }).b(axz.b())
                            .j()
            )
        }
    }

    /**
     * @param searchGameName 若可以 填入游戏名称 直接搜索这个游戏
     */
    fun launchAppMarketAction(packageName: String, marketPkg: String?, searchGameName: String = "") {
        // An empty package name returns at once, even when a search name is given.
        if (packageName.isEmpty()) {
            return
        }
        val uri = if (searchGameName.isEmpty())
            Uri.parse("market://details?id=$packageName")
        else
            Uri.parse("market://search?q=${Uri.encode(searchGameName)}")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        try {
            // The Play Store package is the default, and it is replaced by a channel-specific
            // store package when the current AppChannel matches one of three channels.
            intent.setPackage("com.android.vending")
            if (AppChannel.xiaomi() == AppChannel.current()) {
                intent.setPackage("com.xiaomi.market")
            } else if (AppChannel.vivo() == AppChannel.current()) {
                intent.setPackage("com.vivo.appstore")
            } else if (AppChannel.oppo() == AppChannel.current()) {
                intent.setPackage("com.oppo.market")
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            try {
                // The first fallback retries with the caller's store package; a null marketPkg
                // clears the package so any app that handles the market URI may open it.
                intent.setPackage(marketPkg)
                context.startActivity(intent)
            } catch (e1: Exception) {
                // The last fallback opens the matching Play Store web URL in a browser, and if
                // that also fails it only logs.
                val webStoreUri = if (searchGameName.isEmpty())
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                else
                    Uri.parse("https://play.google.com/store/search?q=${Uri.encode(searchGameName)}&c=apps")

                val intentToWebStore = Intent(Intent.ACTION_VIEW, webStoreUri)
                intentToWebStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                try {
                    context.startActivity(intentToWebStore)
                } catch (e2: Exception) {
                    LogUtil.error(TAG, "Failed to launch app market!")
                }
            }
        }
    }

    fun registAppCreatedBroadcastReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("_VA_protected_com.gokoo.mosfun.application_created.RECEIVE")
        intentFilter.addAction("_VA_protected_com.gokoo.mosfun.application_destroyed.RECEIVE")
        context.registerReceiver(receiver, intentFilter)
    }

    /**
     * Unregisters the receiver registered in init, then drops any pending launch work and the
     * timeout so nothing updates the LiveData after clearing.
     */
    override fun onCleared() {
        context.unregisterReceiver(receiver)
        compositeDisposable.clear()
        disposable?.dispose()
        super.onCleared()
    }

    fun isOutsideInstalled(packageName: String): Boolean {
        return appController.isOutsideInstalled(packageName)
    }

    fun isBufferTimerSupported(): Boolean {
        return false
    }

    fun removeLoading() {
    }
}
