// Stand-in for the maker's SDK (com.raldator.zh.bafenyilib), which no registry serves. Its server
// can't be had: what it would answer is read from files/bfy_server.json in the app's files folder,
// which a run fills (README.md says how).
package com.raldator.zh.bafenyilib.util

import android.content.SharedPreferences
import com.raldator.zh.bafenyilib.config.BFYConfig

/** The app's own preferences, as the SDK reads and writes them. */
object PreferenceUtil {
    private val preferences: SharedPreferences
        get() = BFYConfig.application.getSharedPreferences(BFYConfig.application.packageName + "_preferences", 0)

    fun getBoolean(key: String, default: Boolean) = preferences.getBoolean(key, default)

    fun getString(key: String, default: String): String = preferences.getString(key, default) ?: default

    fun put(key: String, value: Any) {
        val editor = preferences.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }
}
