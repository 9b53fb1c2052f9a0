// Stand-in for the ad SDK (com.bfy.adlibrary), which no registry serves. There is no ad network here:
// it answers through the callbacks as a network would for an ad that is shown and closed, drawing
// nothing, and through the error callbacks where the device has no network.
package com.bfy.adlibrary

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.ViewGroup
import android.widget.TextView
import com.bfy.adlibrary.impl.HomePopAdCallback
import com.bfy.adlibrary.impl.RewardVideoAdCallBack
import com.bfy.adlibrary.impl.SplashAdCallBack
import com.blankj.utilcode.util.NetworkUtils

object BFYAdMethod {
    private const val TAG = "BFYAdMethod"
    private const val TYPE = "tt"
    private const val NO_NETWORK = -1

    fun initAd(context: Context, appName: String, isApplication: Boolean, adJson: String?, isDebug: Boolean) {
        Log.i(TAG, "initAd $appName $adJson")
    }

    fun showSplashAd(
        activity: Activity, container: ViewGroup, skipView: TextView?, adServer: String, adJson: String,
        isPro: Boolean, splashAdId: String, callBack: SplashAdCallBack
    ) {
        Log.i(TAG, "showSplashAd $splashAdId")
        if (NetworkUtils.isConnected()) callBack.OnShow() else callBack.OnError(false, TYPE, NO_NETWORK)
        callBack.skipNextPager()
    }

    /** Shown only where the remote switch [isShowPopAd] is "on". */
    fun showHomePopAd(
        activity: Activity, adServer: String, adJson: String, isPro: Boolean, isShowPopAd: String,
        callback: HomePopAdCallback
    ) {
        Log.i(TAG, "showHomePopAd $isShowPopAd")
        if (isShowPopAd != "on" || !NetworkUtils.isConnected()) return
        callback.getPopAdSuccess()
        callback.onShowHomePopAd()
        callback.onCompleteHomePopAd()
    }

    fun showRewardVideoAd(
        activity: Activity, isPro: Boolean, adServer: String, adJson: String, callBack: RewardVideoAdCallBack
    ) {
        Log.i(TAG, "showRewardVideoAd")
        if (!NetworkUtils.isConnected()) {
            callBack.onErrorRewardVideo(false, TYPE, NO_NETWORK, false)
            return
        }
        callBack.onShowRewardVideo()
        callBack.onGetReward(true, 1, null, 0, null)
        callBack.onCloseRewardVideo(true)
    }
}
