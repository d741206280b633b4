/*
 * Shows a full-screen share sheet and sends one link to the platform the user picks. onCreate
 * reads the entrance number, a result-callback binder and the URL from the arguments.
 * onShareItemClick checks that the target app is installed, then onItemClickCheckedInstall picks a
 * per-platform method by ShareType. Each of those methods reports the click, dismisses the dialog,
 * and then either fires an intent or calls doLinkShare. doLinkShare builds content through
 * getServerShareContent and getShareMedia and passes it to ShareApi with a ShareResultListener.
 * The companion entrance field is shared with that listener, so it holds the value from the most
 * recent onCreate.
 */
package com.teltator.cod.setttings.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.widget.Toast

import com.teltator.cod.R
import com.teltator.cod.base.BaseDialogFragment
import com.teltator.cod.basesdk.PreferenceHelper
import com.teltator.cod.basesdk.hiido.HiidoReporter
import com.teltator.cod.basesdk.utils.LogUtil
import com.teltator.cod.setttings.model.ShareItemBean
import com.teltator.cod.setttings.model.ShareType
import com.teltator.cod.utils.ToastUtils

import java.util.Formatter

import tv.athena.platform.components.AeFragmentActivity
import tv.athena.share.api.ShareProduct
import tv.athena.share.api.model.ShareMedia
import tv.athena.share.api.model.ShareMediaContent
import tv.athena.share.api.model.ShareMixContent

import common.AppEnvironment
import common.IShareResult
import common.ShareAppLauncher

/**
 * Subclasses can override goSystemShare and getServerShareContent to change the system-share path
 * or the content sent to ShareApi.
 */
open class BaseShareDialogFragment : BaseDialogFragment() {

    /**
     * This is built from the "callback" binder argument, and AIDL asInterface returns null for a
     * null binder. For that reason every call on it is null-safe and wrapped in try/catch.
     */
    var callback: IShareResult? = null
    companion object {
        internal val TAG = BaseShareDialogFragment::class.java.simpleName
        const val DEFAULT_SHARE_LINK = "https://app.appsflyer.com/YOUR_APP_ID?pid=Social%20Facebook"
        const val DEFAULT_SHARE_IMAGE = "http://cdn.app.example/images/ff_ic_launcher.png"

        const val KEY_SHARE_CONTENT = "KEY_FLASHDOG_SHARE_CONTENT"
        /**
         * This is a single companion value shared by every instance and read later by
         * ShareResultListener. Each onCreate that has a context overwrites it.
         */
        var entrance = 1
    }

    /**
     * This is assigned only in onCreate, and only when context is non-null. Reading it before then
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFullScreen)
        if (context != null) {
            // The fallback of 1 applies only when arguments is null. If a bundle exists but has no
            // "entrance" key, Bundle.getInt returns 0.
            entrance = arguments?.getInt("entrance") ?: 1
            callback = IShareResult.Stub.asInterface(arguments?.getBinder("callback"))
            mUrl = arguments?.getString("url") ?: DEFAULT_SHARE_LINK
        }
    }

    private fun getHostActivity(): FragmentActivity {
        return activity
                ?: throw IllegalStateException("fragment host activity is null")
    }

    /**
     * COPY_LINK and MORE need no third-party app, so they skip the package check. For any other
     * type whose app is missing, a toast shows the uninstalled message with appName formatted in.
     */
    fun onShareItemClick(shareItemBean: ShareItemBean, index: Int) {
        if (shareItemBean.type == ShareType.COPY_LINK || shareItemBean.type == ShareType.MORE) {
            onItemClickCheckedInstall(shareItemBean, index)
        } else {
            val installed = tv.athena.share.impl.AppInstallChecker.isInstalled(shareItemBean.packageName)
            if (installed) {
                onItemClickCheckedInstall(shareItemBean, index)
            } else {
                ToastUtils.show(getHostActivity(), Formatter().format(getHostActivity().getString(R.string.uninstalled), shareItemBean.appName).toString())
            }
        }
    }

    private fun onItemClickCheckedInstall(shareItem: ShareItemBean, index: Int) {
        when (shareItem.type) {
            ShareType.COPY_LINK -> {
                copyToClipboard(mUrl)
                ToastUtils.show(AppEnvironment.getInstance().appContext, context!!.getString(R.string.share_toast))
            }
            ShareType.MORE -> {
                goSystemShare(mUrl)
                HiidoReporter.reportShareClick(6, entrance)
            }
            ShareType.FACEBOOK -> {
                HiidoReporter.reportShareClick(0, entrance)
                goFacebookShare(index)
            }
            ShareType.INSTAGRAM -> {
                HiidoReporter.reportShareClick(1, entrance)
                goInstagramShare(index)
            }
            ShareType.MESSENGER -> {
                HiidoReporter.reportShareClick(2, entrance)
                goMessengerShare(index)
            }
            ShareType.WHATS_APP -> {
                HiidoReporter.reportShareClick(3, entrance)
                goWhatsappShare(index)
            }
            ShareType.LINE -> {
                HiidoReporter.reportShareClick(4, entrance)
                goLineShare()
            }
            ShareType.REDDIT -> {
                HiidoReporter.reportShareClick(5, entrance)
                goRedditShare()
            }
            else -> {
            }
        }
    }

    /**
     * Success is reported to the callback as soon as the chooser starts, before the user picks a
     * target. An exception from the callback is swallowed so the dialog is still dismissed.
     */
    open fun goSystemShare(url: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, url)

        val chooser = Intent.createChooser(intent, "分享至")
        getHostActivity().startActivity(chooser)
        try {
            callback?.onShareSuccess(ShareProduct.SYSTEM.key)
        } catch (e: Throwable) {
        }
        dismissAllowingStateLoss()
    }

    /**
     * Both lambdas given to shareToApp run doLinkShare with an empty image path, so getShareMedia
     * chooses link media. The share text is also copied to the clipboard straight away, with a
     * toast.
     */
    fun goFacebookShare(index: Int) {
        dismissAllowingStateLoss()
        ShareAppLauncher.shareToApp(activity!!, mUrl, {
            // The first lambda does nothing if the fragment has been detached or has lost its
            // activity by the time it runs.
            if (isDetached || activity == null) {
                return@shareToApp
            }
            doLinkShare(ShareProduct.FACEBOOK, mUrl, "", index)
            dismissAllowingStateLoss()
        }, {
            doLinkShare(ShareProduct.FACEBOOK, mUrl, "", index)
            dismissAllowingStateLoss()
        }, "com.facebook.katana")

        copyToClipboard(getShareText(context))
        Toast.makeText(AppEnvironment.getInstance().appContext, context!!.getString(R.string.share_toast), Toast.LENGTH_SHORT).show()
    }

    private fun goWhatsappShare(index: Int) {
        dismissAllowingStateLoss()
        doLinkShare(ShareProduct.WHATSAPP, mUrl, "", index)
    }

    private fun goRedditShare() {
        this.dismiss()
        copyToClipboard(getShareText(context))
        Toast.makeText(AppEnvironment.getInstance().appContext, context!!.getString(R.string.share_toast), Toast.LENGTH_SHORT).show()
        doLinkShare(ShareProduct.REDDIT, mUrl, "", 0)
    }

    private fun goLineShare() {
        this.dismiss()
        val componentName = ComponentName(
                // 包名
                "jp.naver.line.android",
                // APP注册的activity
                "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity")
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"

        // The text is the share text with mUrl appended directly, with no separator between them.
        intent.putExtra(Intent.EXTRA_TEXT, getShareText(context) + mUrl)
        intent.component = componentName
        context?.startActivity(Intent.createChooser(intent, ""))
        try {
            callback?.onShareSuccess(ShareProduct.LINE.key)
        } catch (e: Throwable) {
        }
    }

    private fun goInstagramShare(index: Int) {
        this.dismiss()
        doLinkShare(ShareProduct.INSTAGRAM, mUrl, "", index)
    }


    /**
     * This follows the Facebook flow, but passes DEFAULT_SHARE_IMAGE as the image path. That
     * non-empty path makes getShareMedia build a ShareMixContent of text, link and image.
     */
    private fun goMessengerShare(index: Int) {
        dismissAllowingStateLoss()
        ShareAppLauncher.shareToApp(activity!!, mUrl, {
            if (isDetached || activity == null) {
                return@shareToApp
            }
            doLinkShare(ShareProduct.MESSENGER, mUrl, DEFAULT_SHARE_IMAGE, index)
            dismissAllowingStateLoss()
        }, {
            doLinkShare(ShareProduct.MESSENGER, mUrl, DEFAULT_SHARE_IMAGE, index)
            dismissAllowingStateLoss()
        }, "com.facebook.orca")
        copyToClipboard(getShareText(context))
        Toast.makeText(AppEnvironment.getInstance().appContext, context!!.getString(R.string.share_toast), Toast.LENGTH_SHORT).show()
    }

    /**
     * The share goes ahead only when the host is an AeFragmentActivity; otherwise it logs and
     * returns without touching the callback. The callback's onShareSuccess fires right after
     * ShareApi.share is called, whatever the listener later receives.
     */
    private fun doLinkShare(shareProduct: ShareProduct, url: String, imgPath: String, index: Int) {
        if (activity !is AeFragmentActivity) {
            LogUtil.warn(TAG, " doLinkShare, current activity is not AeFragmentActivity")
            return
        }
        val content = getServerShareContent(imgPath, url, shareProduct.key)
        tv.athena.share.api.ShareApi.share(activity as AeFragmentActivity, shareProduct, content, ShareResultListener(index))
        try {
            callback?.onShareSuccess(shareProduct.key)
        } catch (e: Throwable) {
        }
    }

    /**
     * The title and description are both the fixed "#ShareApp" tag; only the media part changes
     * with the arguments.
     */
    open fun getServerShareContent(imagLink: String = "", shareLink: String = "", sharePlatform: String): ShareMediaContent {
        tv.athena.klog.api.KLog.debug(TAG, "getServerShareContent imgPath " + imagLink)

        val shareMedia: ShareMedia = getShareMedia(imagLink, shareLink, sharePlatform)
        return ShareMediaContent("#ShareApp", "#ShareApp", shareMedia)
    }

    private fun getShareMedia(imagLink: String, shareLink: String, sharePlatform: String): ShareMedia {
        val shareMedia: ShareMedia
        val content = getShareText(context)

        // Worked case: WhatsApp passes an empty image path with the WhatsApp key. That falls
        // through to ShareTextMedia, which carries only the share text and not the URL. Reddit and
        // Facebook instead get ShareLinkMedia of the link, plus a toast.
        if (!TextUtils.isEmpty(imagLink)) {
            val imgPath = Uri.parse(imagLink)
            val shareLink = Uri.parse(shareLink)

            shareMedia = ShareMixContent(content, shareLink, imgPath)
        } else {
            shareMedia = if (sharePlatform == ShareProduct.REDDIT.key || sharePlatform == ShareProduct.FACEBOOK.key) {
                ToastUtils.show(context!!, context!!.getString(R.string.share_toast))
                tv.athena.share.api.model.ShareLinkMedia(Uri.parse(shareLink))
            } else {
                tv.athena.share.api.model.ShareTextMedia(content)
            }
        }
        return shareMedia
    }

    private fun copyToClipboard(content: String) {
        val clipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Label", content)
        clipboard.setPrimaryClip(clip)
    }

    /**
     * A share text saved in preferences under KEY_SHARE_CONTENT takes priority over the bundled
     * string resource. A null context gives an empty string.
     */
    protected fun getShareText(context: Context?): String {
        if (context != null) {
            return PreferenceHelper.getPreferences().getString(KEY_SHARE_CONTENT, null)
                    ?: context.getString(R.string.share_content)
        }
        return ""
    }
}
