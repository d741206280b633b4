package com.teltator.cod.basesdk.hiido

import com.teltator.cod.basesdk.utils.LogUtil

/**
 * Statistics events. The stats SDK is not part of this build, so each event is written to the log.
 */
object HiidoReporter {
    private const val TAG = "HiidoReporter"

    fun report(id: String, action: String) {
        LogUtil.info(TAG, "report id=$id action=$action")
    }

    fun report(fold: Boolean) {
        LogUtil.info(TAG, "report fold=$fold")
    }

    fun reportShareClick(code: Int, entrance: Int) {
        LogUtil.info(TAG, "reportShareClick code=$code entrance=$entrance")
    }

    fun reportShareResult(index: Int, status: Int, failCode: Int = 0, failMsg: String? = "", entrance: Int = 1) {
        LogUtil.info(TAG, "reportShareResult index=$index status=$status failCode=$failCode failMsg=$failMsg entrance=$entrance")
    }
}
