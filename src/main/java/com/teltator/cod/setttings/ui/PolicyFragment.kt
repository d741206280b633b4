/*
 * Shows a policy page in a web view. The URL is read from the fragment arguments in onCreate. Once
 * the view exists, the title and back button are set, then the web view is configured and loads
 * that URL. If the "keyPolicy" argument is missing, the web view is still configured but nothing
 * is loaded.
 */
package com.teltator.cod.setttings.ui

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.teltator.cod.R
import com.teltator.cod.ViewIds
import com.teltator.cod.base.BaseFragment
import common.AppEnvironment

class PolicyFragment : BaseFragment() {

    private var targetPolicyUrl: String? = null

    companion object {
        const val TAG = "PolicyFragment"

        /**
         * Callers must put the page URL under the "keyPolicy" string key, because onCreate reads
         * only that key from this bundle.
         */
        fun newInstance(argument: Bundle): PolicyFragment {
            return PolicyFragment().apply {
                arguments = argument
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Set here in onCreate so the URL is already known when initWebView runs later from
            // onViewCreated.
            targetPolicyUrl = it.getString("keyPolicy")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.flashdog_policy_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Runs from onViewCreated, so requireView returns the inflated layout rather than throwing.
     */
    private fun initView() {
        requireView().findViewById<TextView>(ViewIds.Id.titleName).setText(R.string.policy_page_title)
        requireView().findViewById<ImageView>(ViewIds.Id.backBtn).setOnClickListener {
            goBack()
        }
        initWebView()
    }


    @Suppress("DEPRECATION")
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        // The app cache directory from the shared environment becomes the web view's app cache
        // path further down.
        val cacheDirPath = AppEnvironment.getInstance().appContext.cacheDir
        requireView().findViewById<WebView>(ViewIds.Id.fd_policy_fm_web_view)
            .also { webView ->
                webView.settings.also {
                    it.javaScriptEnabled = true
                    it.builtInZoomControls = false
                    it.useWideViewPort = true
                    it.loadWithOverviewMode = true
                    it.domStorageEnabled = true
                    it.blockNetworkImage = false
                    it.cacheMode = WebSettings.LOAD_DEFAULT

                    // mixedContentMode exists only from API 21, so older devices skip this
                    // setting.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        it.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                    }

                    it.setAppCacheEnabled(true)
                    it.setAppCachePath(cacheDirPath.path)
                }
                // A null URL skips loading and leaves the web view empty.
                targetPolicyUrl?.let {

                    requireView().findViewById<WebView>(ViewIds.Id.fd_policy_fm_web_view)
                        .loadUrl(it)
                }

            }


    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
