/*
 * Keeps one private SharedPreferences file, "app_preferences", behind a wrapper of typed getters
 * and setters. init must run before getPreferences, or reading the lateinit field throws; a second
 * init replaces the wrapper.
 */
package com.teltator.cod.basesdk

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's one key-value store, set up by the Application.
 */
object PreferenceHelper {

    private lateinit var preferences: Preferences

    fun init(context: Context) {
        preferences = Preferences(context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE))
    }

    fun getPreferences(): Preferences = preferences

    class Preferences(private val sp: SharedPreferences) {
        fun getString(key: String, default: String?): String? = sp.getString(key, default)

        /**
         * commit writes synchronously and returns whether the write succeeded; a null value
         * removes the key.
         */
        fun putString(key: String, value: String?) = sp.edit().putString(key, value).commit()

        fun getInt(key: String, default: Int): Int = sp.getInt(key, default)

        fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).commit()

        fun getBoolean(key: String, default: Boolean): Boolean = sp.getBoolean(key, default)

        fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).commit()
    }
}
