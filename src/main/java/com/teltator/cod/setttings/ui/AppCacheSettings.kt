package com.teltator.cod.setttings.ui

import android.webkit.WebSettings

// WebView dropped the application cache (its WebSettings setters did nothing from API 33 and are gone
// in API 35), so PolicyFragment's calls to them keep compiling here and change nothing.

@Suppress("UNUSED_PARAMETER")
internal fun WebSettings.setAppCacheEnabled(enabled: Boolean) {
}

@Suppress("UNUSED_PARAMETER")
internal fun WebSettings.setAppCachePath(path: String) {
}
