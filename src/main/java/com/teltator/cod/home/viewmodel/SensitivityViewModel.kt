/*
 * Loads the sensitivity list from SensitivityRepository on an IO thread, puts a default entry at
 * its head, reconciles the stored selection with it, and then publishes it to sensitivityList on
 * the main thread. The selected id, bean and origin live in the companion object, so every
 * instance shares them, and the id is also persisted in preferences. The constructor registers a
 * connectivity receiver that reloads the list when the last result came from assets, from cache or
 * from an error. onCleared disposes pending loads and unregisters that receiver.
 */
package com.teltator.cod.home.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.text.TextUtils
import com.teltator.cod.basesdk.PreferenceHelper
import com.teltator.cod.basesdk.http.CommonModel
import com.teltator.cod.basesdk.utils.LogUtil
import com.teltator.cod.common.SingleLiveEvent
import com.teltator.cod.home.repo.SensitivityRepository
import com.teltator.cod.home.repo.bean.SensitivityBean
import com.teltator.cod.utils.NetworkListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

/**
 * context registers the receiver in init and unregisters it in onCleared, so both calls use the
 * same object.
 */
class SensitivityViewModel(val context: Context, application: Application) : AndroidViewModel(application) {
    companion object {
        private val TAG: String = SensitivityViewModel::class.java.simpleName
        const val NONE_SELECTED_ID = "NONE_SLECTED_ID"
        const val DISABLE_SENSITIVITY_CONFIGURATION = "Disable sensitivity configuration"
        const val DISABLE_TITLE = "Default"
        const val FROM_SENSITIVITY_DETAIL = "1"
        const val FROM_DEFAULT = "2"
        const val FROM_HOME_PAGE = "3"
        /**
         * Caches the persisted id. An empty value means it has not been read yet, and
         * getSelectedSensitivityId then reloads it from preferences.
         */
        private var mSelectedId = ""
        var sSelectedSensitivity: SensitivityBean? = null
        var sSelectedFrom: String = FROM_HOME_PAGE

        /**
         * Matches the id that addFirstSensitivityData derives from the same constant's hashCode.
         */
        fun isDefaultSensitivity(sensitivityBean: SensitivityBean): Boolean {
            return sensitivityBean.id == SensitivityViewModel.DISABLE_SENSITIVITY_CONFIGURATION.hashCode().toString()
        }
    }

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    val sensitivityList = MutableLiveData<ArrayList<SensitivityBean>>()
    val isLoadingData = SingleLiveEvent<Boolean>()
    private val networkListener = NetworkListener()
    /**
     * Holds the last response message, or "DATA_FROM_ERROR". It stays empty until the first load
     * finishes, so a connectivity change before then triggers no reload.
     */
    private var dataFrom: String = ""

    init {
        registerNetWorkBroadcastReceiver()
    }

    private fun registerNetWorkBroadcastReceiver() {
        context.registerReceiver(networkListener, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        networkListener.setOnNetworkAvailable {
            LogUtil.info(TAG, "registerNetWorkBroadcastReceiver onNetworkAvailable ,dataFrom = $dataFrom")
            if (dataFrom == SensitivityRepository.DATA_FROM_ASSETS || dataFrom == "DATA_FROM_ERROR" || dataFrom == SensitivityRepository.DATA_FROM_CACHE) {
                getSensitivityData()
            }
        }
        networkListener.setOnNetworkUnavailable {
            LogUtil.info(TAG, "registerNetWorkBroadcastReceiver onNetworkUnavailable ,dataFrom = $dataFrom")
        }
    }

    /**
     * Inserting at index 0 keeps the default entry first and shifts the real items to start at
     * index 1.
     */
    private fun addFirstSensitivityData(list: ArrayList<SensitivityBean>) {
        list.add(0, SensitivityBean(SensitivityViewModel.DISABLE_SENSITIVITY_CONFIGURATION.hashCode().toString(), SensitivityViewModel.DISABLE_TITLE, "", "-1", "", -1, -1, -1, -1, -1))
    }

    fun getSensitivityData() {
        // Both the success and the error consumer reset this flag, so loading always ends in
        // false.
        isLoadingData.value = true
        compositeDisposable.add(SensitivityRepository.instance.getSensitivityList(2)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map(Function<CommonModel<ArrayList<SensitivityBean>>, CommonModel<ArrayList<SensitivityBean>>> {
                LogUtil.info(TAG, "getSensitivityData data.message = ${it.message} ,data = $it")
                val list = it.data as ArrayList<SensitivityBean>
                addFirstSensitivityData(list)
                updateSensitivityId(list)
                it
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<CommonModel<List<SensitivityBean>>>
                {
                    LogUtil.info(TAG, "getSensitivityData data.message = ${it.message} ,data = $it")
                    isLoadingData.value = false
                    sensitivityList.value = it.data as ArrayList<SensitivityBean>
                    // The message is compared against the repository's DATA_FROM_ constants in the
                    // connectivity callback.
                    dataFrom = it.message
                },
                Consumer<Throwable> {
                    isLoadingData.value = false
                    dataFrom = "DATA_FROM_ERROR"
                    it.printStackTrace()
                    LogUtil.error(TAG, " getDataError, error msg = ${it.message}")
                }

            ))

    }

    /**
     * Example: a stored id "7" with the list [default, a, b] finds no match, so a is selected and
     * saved. If the list holds only the default entry, nothing is saved and sSelectedSensitivity
     * keeps its old value.
     */
    private fun updateSensitivityId(list: ArrayList<SensitivityBean>) {
        // Index 0 holds the entry added by addFirstSensitivityData, so the first real item is at index 1
        if (getSelectedSensitivityId() == SensitivityViewModel.NONE_SELECTED_ID) {
            if (list.size > 1) {
                saveSelectedSensitivityId(list[1])
            }
        } else {
            var hasSelected = false
            // The loop does not break, so if several items share the id, the last one wins.
            for (sensitivityBean in list) {
                if (getSelectedSensitivityId() == sensitivityBean.id) {
                    sSelectedSensitivity = sensitivityBean
                    hasSelected = true
                }
            }
            if (!hasSelected && list.size > 1) {
                saveSelectedSensitivityId(list[1])
            }
        }
    }

    fun getSelectedSensitivityId(): String {
        if (TextUtils.isEmpty(mSelectedId)) {
            mSelectedId = PreferenceHelper.getPreferences().getString("SENSITIVITY_SELECTED_ID_KEY", SensitivityViewModel.NONE_SELECTED_ID)!!
        }
        return mSelectedId
    }

    /**
     * Updates the shared companion state and the preference together, so later reads of the cached
     * id and the stored id agree.
     */
    fun saveSelectedSensitivityId(selectedSensitivityBean: SensitivityBean, fromHome: String = FROM_HOME_PAGE) {
        sSelectedFrom = fromHome
        sSelectedSensitivity = selectedSensitivityBean
        mSelectedId = selectedSensitivityBean.id
        PreferenceHelper.getPreferences().putString("SENSITIVITY_SELECTED_ID_KEY", mSelectedId)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing stops pending loads from setting LiveData values after the ViewModel is
        // cleared.
        compositeDisposable.dispose()
        context.unregisterReceiver(networkListener)
    }


}
