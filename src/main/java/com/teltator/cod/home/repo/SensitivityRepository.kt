package com.teltator.cod.home.repo

import com.teltator.cod.basesdk.PreferenceHelper
import com.teltator.cod.basesdk.http.CommonModel
import com.teltator.cod.basesdk.utils.LogUtil
import com.teltator.cod.home.repo.bean.SensitivityBean
import common.AppEnvironment
import io.reactivex.Observable
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * The sensitivity presets: asked from the app's API, else the last good answer kept in
 * PreferenceHelper, else the bundled assets file. The answer's message says which one it was.
 * Every source holds the same JSON: {"status": 200, "data": [{"id", "name", "demo", "sort",
 * "avatar", "scope2x", "scope4x", "awm", "general", "redDot"}, ...]}.
 */
class SensitivityRepository private constructor() {

    companion object {
        private const val TAG = "SensitivityRepository"

        /** System property holding the API's base URL; a run or test points it at 127.0.0.1. */
        const val BASE_URL_PROPERTY = "cod.api.base"
        const val DEFAULT_BASE_URL = "https://api.app.example"
        const val LIST_PATH = "/sensitivity/list"
        const val CACHE_KEY = "SENSITIVITY_LIST_CACHE_KEY"
        const val ASSETS_FILE = "sensitivity_presets.json"

        const val DATA_FROM_REMOTE = "DATA_FROM_REMOTE"
        const val DATA_FROM_CACHE = "DATA_FROM_CACHE"
        const val DATA_FROM_ASSETS = "DATA_FROM_ASSETS"

        val instance: SensitivityRepository by lazy { SensitivityRepository() }
    }

    /**
     * mode 2, the one the app uses, asks the server first and falls back to the cache, then the
     * assets file. The observable errors when none of them gives a list.
     */
    fun getSensitivityList(mode: Int): Observable<CommonModel<ArrayList<SensitivityBean>>> {
        return Observable.fromCallable {
            val remote = tryParse(DATA_FROM_REMOTE) { fetchRemote() }
            if (remote != null) {
                PreferenceHelper.getPreferences().putString(CACHE_KEY, remote.second)
                return@fromCallable remote.first
            }
            val cached = tryParse(DATA_FROM_CACHE) { PreferenceHelper.getPreferences().getString(CACHE_KEY, null) }
            cached?.first ?: tryParse(DATA_FROM_ASSETS) { readAssets() }?.first
                ?: throw IllegalStateException("no sensitivity list from remote, cache or assets")
        }
    }

    private fun fetchRemote(): String? {
        val base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL)!!
        val connection = URL(base.trimEnd('/') + LIST_PATH).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 5000
            connection.readTimeout = 10000
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                LogUtil.warn(TAG, "fetchRemote http ${connection.responseCode}")
                return null
            }
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    private fun readAssets(): String {
        return AppEnvironment.getInstance().appContext.assets.open(ASSETS_FILE).bufferedReader().use { it.readText() }
    }

    /**
     * Reads one source and parses it; any failure is logged and gives null, so the next source is
     * tried. Returns the model with the source as its message, and the raw text.
     */
    private fun tryParse(from: String, read: () -> String?): Pair<CommonModel<ArrayList<SensitivityBean>>, String>? {
        return try {
            val text = read() ?: return null
            Pair(parse(text, from), text)
        } catch (e: Exception) {
            LogUtil.warn(TAG, "$from failed: $e")
            null
        }
    }

    private fun parse(text: String, from: String): CommonModel<ArrayList<SensitivityBean>> {
        val json = JSONObject(text)
        val array = json.getJSONArray("data")
        val list = ArrayList<SensitivityBean>()
        for (i in 0 until array.length()) {
            val item = array.getJSONObject(i)
            list.add(SensitivityBean(item.getString("id"), item.getString("name"), item.optString("demo"),
                item.optString("sort"), item.optString("avatar"), item.getInt("scope2x"), item.getInt("scope4x"),
                item.getInt("awm"), item.getInt("general"), item.getInt("redDot")))
        }
        return CommonModel(list, from, json.optInt("status"))
    }
}
