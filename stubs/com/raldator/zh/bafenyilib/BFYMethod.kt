// Stand-in for the maker's SDK (com.raldator.zh.bafenyilib), which no registry serves. Its server
// can't be had: what it would answer is read from files/bfy_server.json in the app's files folder,
// which a run fills (README.md says how).
package com.raldator.zh.bafenyilib

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.raldator.zh.bafenyilib.config.BFYConfig
import com.raldator.zh.bafenyilib.util.Enum

object BFYMethod {
    private var phoneState = false

    fun isReviewState(): Boolean = BFYConfig.server().optBoolean("reviewState")

    fun isShowAdState(): Boolean = BFYConfig.server().optBoolean("showAd")

    /** Compares the server's latestVersion with the version given to init; forceUpdate makes it a forced one. */
    fun getUpdateType(isAuto: Boolean, isManual: Boolean, result: BFYMethodListener.GetUpdateResult) {
        val answer = BFYConfig.server()
        result.onResult(
            when {
                !isNewer(answer.optString("latestVersion"), BFYConfig.versionName) -> Enum.ShowUpdateType.ShowUpdateTypeNone
                answer.optBoolean("forceUpdate") -> Enum.ShowUpdateType.ShowUpdateTypeForceUpdate
                else -> Enum.ShowUpdateType.ShowUpdateTypeUpdate
            }
        )
    }

    private fun isNewer(latest: String, current: String): Boolean {
        val a = latest.split('.').map { it.toIntOrNull() ?: 0 }
        val b = current.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val diff = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
            if (diff != 0) return diff > 0
        }
        return false
    }

    /** Opens the server's download address. */
    fun updateApk(activity: Activity) = view(activity, BFYConfig.server().optString("downloadUrl"))

    fun openUrl(activity: Activity, urlType: Enum.UrlType) = view(
        activity, BFYConfig.server().optString(
            if (urlType == Enum.UrlType.UrlTypeUserAgreement) "userAgreementUrl" else "privacyUrl"
        )
    )

    private fun view(activity: Activity, url: String) =
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    fun getRelyVersion(relyVersion: String): String = relyVersion

    fun setPhoneState(phoneState: Boolean) {
        this.phoneState = phoneState
    }

    /** Records the launch, then answers as the server does: the ad id, and whether to skip the splash ad. */
    fun splashReportStatistical(
        activity: Activity,
        adCallBackForInit: BFYMethodListener.AdCallBackForInit,
        adCallBackForSplash: BFYMethodListener.AdCallBackForSplash
    ) {
        val statistics = activity.getSharedPreferences("bfy_statistics", 0)
        statistics.edit().putInt("launches", statistics.getInt("launches", 0) + 1)
            .putBoolean("phoneState", phoneState).apply()
        val answer = BFYConfig.server()
        Handler(Looper.getMainLooper()).post {
            adCallBackForInit.onSuccess(answer.optString("adId"))
            adCallBackForSplash.onSuccess(answer.optBoolean("isSkip"), answer.optString("adId"), answer.optString("extra"))
        }
    }
}
