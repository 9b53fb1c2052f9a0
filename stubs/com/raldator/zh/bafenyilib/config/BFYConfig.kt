// Stand-in for the maker's SDK (com.raldator.zh.bafenyilib), which no registry serves. Its server
// can't be had: what it would answer is read from files/bfy_server.json in the app's files folder,
// which a run fills (README.md says how).
package com.raldator.zh.bafenyilib.config

import android.app.Application
import org.json.JSONObject
import java.io.File

object BFYConfig {
    lateinit var application: Application
    var appName = ""
    var packageName = ""
    var appid = ""
    var secretKey = ""
    var versionName = ""
    var versionCode = ""
    var channel = ""

    fun init(
        appName: String, packageName: String, appid: String, secretKey: String,
        versionName: String, versionCode: String, channel: String, application: Application
    ) {
        this.appName = appName
        this.packageName = packageName
        this.appid = appid
        this.secretKey = secretKey
        this.versionName = versionName
        this.versionCode = versionCode
        this.channel = channel
        this.application = application
    }

    /** The server's last answer; an empty one until a run has written it. */
    fun server(): JSONObject {
        val file = File(application.filesDir, "bfy_server.json")
        return if (file.exists()) JSONObject(file.readText()) else JSONObject()
    }

    /** The remote param [key] from the answer's "params" object, or [default] where it is absent. */
    fun getOtherParamsForKey(key: String, default: String): String {
        val params = server().optJSONObject("params") ?: return default
        return if (params.has(key)) params.getString(key) else default
    }

    fun getAdServer(): String = server().optString("adServer")
}
