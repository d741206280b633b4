/*
 * Builds the seven-day sign-in strip and reports sign-ins, and exposes the results through
 * LiveData for the screen to observe. A caller can first fill the strip with placeholder days.
 * getSignRecordData then asks ActionDataRepository for the sign situation, turns signDays into a
 * state and drawable for each day, and replaces the strip; it also posts whether today is signed.
 * signIn reports a sign-in and publishes the outcome both on RxBus and in signResult. Both
 * requests go into one CompositeDisposable that onCleared clears, so pending results are dropped
 * once the ViewModel is cleared.
 */
package com.teltator.cod.action.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.util.Log

import com.teltator.cod.R
import com.teltator.cod.action.bean.SignRecordBean
import com.teltator.cod.action.repo.bean.SignSituation
import com.teltator.cod.basesdk.http.CommonModel
import com.teltator.cod.basesdk.rxbus.RxBus
import com.teltator.cod.basesdk.utils.LogUtils
import com.teltator.cod.home.event.SignResultEvent
import com.teltator.cod.push.PushManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import z1.ActionDataRepository

/**
 * Holds the seven-day sign-in strip, today's signed flag and the latest sign-in outcome for
 * observers.
 */
class ActionViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Each array holds one drawable per day, indexed by day - 1; normal, current and checked match
     * states 1, 2 and 3 in getDrawable.
     */
    private val normalDrawables = intArrayOf(R.drawable.sign_normal_1, R.drawable.sign_normal_2, R.drawable.sign_normal_3,
            R.drawable.sign_normal_4, R.drawable.sign_normal_5, R.drawable.sign_normal_6, R.drawable.sign_normal_7)
    private val currentDrawables = intArrayOf(R.drawable.sign_current_1, R.drawable.sign_current_2, R.drawable.sign_current_3,
            R.drawable.sign_current_4, R.drawable.sign_current_5, R.drawable.sign_current_6, R.drawable.sign_current_7)
    private val checkedDrawables = intArrayOf(R.drawable.sign_checked_1, R.drawable.sign_checked_2, R.drawable.sign_checked_3,
            R.drawable.sign_checked_4, R.drawable.sign_checked_5, R.drawable.sign_checked_6, R.drawable.sign_checked_7)

    /**
     * Collects the subscriptions of getSignRecordData and signIn so that onCleared can dispose any
     * request still running.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    private val signRecordData: MutableLiveData<List<SignRecordBean>> = MutableLiveData()
    /**
     * Returns the backing MutableLiveData itself, so observers and any caller that sets it share
     * one instance.
     */
    fun getSignRecord(): MutableLiveData<List<SignRecordBean>> = signRecordData

    private val signResult: MutableLiveData<Boolean> = MutableLiveData()
    fun getSignResult(): MutableLiveData<Boolean> = signResult

    private val signedToday: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Only getSignRecordData sets this, and only when the response carries data; until then it
     * holds no value.
     */
    fun isTodaySigned(): MutableLiveData<Boolean> = signedToday

    /**
     * Seven placeholder days, all state 1, shown until the server answer arrives.
     */
    fun initDefaultSignRecordData() {
        val singRecordBeans: MutableList<SignRecordBean> = ArrayList()
        for (i in 0..6) {
            val recordBean = SignRecordBean()
            val day = i + 1
            recordBean.day = day
            recordBean.state = 1
            // Index i is day - 1, so day 1 uses normalDrawables[0].
            recordBean.drawableId = normalDrawables[i]
            singRecordBeans.add(recordBean)
        }
        signRecordData.value = singRecordBeans
    }

    fun getSignRecordData() {
        // Each call starts a new request; if two overlap, whichever finishes last sets the strip.
        val signRecordDisposable = ActionDataRepository.getSignSituation(PushManager.getClientId())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { model: CommonModel<*> ->
                    val singRecordBeans: MutableList<SignRecordBean> = ArrayList()
                    // When data is null, the list stays empty and that empty list still replaces
                    // the current value.
                    val signSituation = model.data as SignSituation?
                    if (signSituation != null) {
                        Log.i(TAG, signSituation.toString())
                        // postValue is needed because this map runs on an io thread, not the main
                        // thread.
                        signedToday.postValue(signSituation.todaySigned == 1)

                        // Days run from 1 to 7 here, unlike the 0-based loop in
                        // initDefaultSignRecordData, so getDrawable receives the day directly.
                        for (i in 1..7) {
                            val recordBean = SignRecordBean()
                            recordBean.day = i

                            // Days up to signDays get state 3, the next day 2, the rest 1; with
                            // signDays = 2, days 1–2 are 3, day 3 is 2 and days 4–7 are 1. With
                            // signDays of 7 or more, no day gets state 2.
                            val state: Int = if (i <= signSituation.signDays) {
                                3
                            } else if (i == signSituation.signDays + 1) {
                                2
                            } else {
                                1
                            }
                            recordBean.state = state
                            // With state 3 on day 2, this picks checkedDrawables[1].
                            recordBean.drawableId = getDrawable(state, recordBean.day)
                            singRecordBeans.add(recordBean)
                        }
                    }

                    singRecordBeans
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { signRecords: List<SignRecordBean> ->
                    signRecordData.setValue(signRecords)
                }, Consumer { throwable: Throwable ->
                    LogUtils.instance.e(TAG, "getSignRecordData occurs exception : " + Log.getStackTraceString(throwable))
                })
        signRecordDisposable.addTo(compositeDisposable)
    }

    /**
     * Expects state 1–3 and day 1–7; day maps to array index day - 1, and any other state yields
     * -1.
     */
    private fun getDrawable(signRecordStatus: Int, signDay: Int): Int {
        // A state outside 1–3 returns -1 without touching the arrays, while a valid state with a
        // day outside 1–7 throws ArrayIndexOutOfBoundsException.
        return when (signRecordStatus) {
            1 -> normalDrawables[signDay - 1]
            2 -> currentDrawables[signDay - 1]
            3 -> checkedDrawables[signDay - 1]
            else -> -1
        }
    }

    /**
     * 签到
     */
    fun signIn() {
        // A status of 200 or 0 counts as success; a status of 500, for example, yields false.
        val signInDisposable = ActionDataRepository.reportSignIn(PushManager.getClientId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { model: CommonModel<String> ->
                    val isSuccess = model.status == 200 || model.status == 0
                    // The bus event is posted before the LiveData changes, and only when a
                    // response arrives.
                    RxBus.instance.post(SignResultEvent(isSuccess))
                    signResult.setValue(isSuccess)
                }, Consumer { throwable: Throwable ->
                    signResult.setValue(false)
                    // A failed request sets false but posts no SignResultEvent, unlike a response
                    // that reports failure.
                    LogUtils.instance.e(TAG, "signIn occurs exception : " + Log.getStackTraceString(throwable))
                })
        signInDisposable.addTo(compositeDisposable)
    }

    override fun onCleared() {
        // clear disposes every held subscription and leaves the container usable; it runs before
        // super.onCleared.
        compositeDisposable.clear()
        super.onCleared()
    }

    /**
     * Private helper that lets each Rx chain register itself with the shared container in one
     * call.
     */
    private fun Disposable.addTo(compositeDisposable: CompositeDisposable) {
        compositeDisposable.add(this)
    }

    companion object {
        private const val TAG = "ActionViewModel"
    }
}
