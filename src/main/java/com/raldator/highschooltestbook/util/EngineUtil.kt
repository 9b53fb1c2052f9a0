package com.raldator.highschooltestbook.util

import android.app.Activity
import android.provider.Settings
import android.util.Log
import com.raldator.zh.bafenyilib.config.BFYConfig
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

object EngineUtil {
    /**
     * Reports the conversion event [eventType] of this install to the ad platform's conversion
     * address, the remote param "oceanEngineUrl", off the main thread. Nothing is sent while it is empty.
     */
    fun getOceanEngineParam(activity: Activity?, eventType: Int) {
        val address = BFYConfig.getOtherParamsForKey("oceanEngineUrl", "")
        if (address.isEmpty() || activity == null) return
        val androidId = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        thread {
            try {
                val url = URL("$address?event_type=$eventType&android_id=${URLEncoder.encode(androidId, "UTF-8")}")
                val connection = url.openConnection() as HttpURLConnection
                Log.i("EngineUtil", "event $eventType: ${connection.responseCode}")
                connection.disconnect()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
