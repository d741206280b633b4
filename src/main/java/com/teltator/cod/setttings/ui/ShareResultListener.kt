/*
 * Passes ShareApi's result for one item to a toast, the reporter and the log. index is the item
 * position that doLinkShare received. reportShareResult gets status 1 with the failure code and
 * message, or status 2 on success. The entrance value is read from the fragment's companion when
 * the callback arrives, not when the listener is created.
 */
package com.teltator.cod.setttings.ui

import android.widget.Toast

import com.teltator.cod.R
import com.teltator.cod.basesdk.hiido.HiidoReporter
import com.teltator.cod.basesdk.utils.LogUtil

import tv.athena.share.api.IShareListener
import tv.athena.share.api.ShareFailResult
import tv.athena.share.api.ShareProduct

import common.AppEnvironment

class ShareResultListener(val index: Int): IShareListener {

    override fun onShareFail(product: ShareProduct, fail: ShareFailResult) {
        Toast.makeText(AppEnvironment.getInstance().appContext, AppEnvironment.getInstance().appContext.getString(R.string.share_fail), Toast.LENGTH_SHORT).show()
        HiidoReporter.reportShareResult(index, 1, fail.code, fail.message, BaseShareDialogFragment.entrance)
        LogUtil.error(BaseShareDialogFragment.TAG, " doLinkShare, onShareFail product = " + product + "  fail = " + fail.message)
    }

    override fun onShareSuccess(product: ShareProduct) {
        Toast.makeText(AppEnvironment.getInstance().appContext, AppEnvironment.getInstance().appContext.getString(R.string.share_success), Toast.LENGTH_SHORT).show()
        HiidoReporter.reportShareResult(index, 2, entrance = BaseShareDialogFragment.entrance)
        LogUtil.info(BaseShareDialogFragment.TAG, " doLinkShare, onShareSuccess product = " + product + " ")
    }
}
