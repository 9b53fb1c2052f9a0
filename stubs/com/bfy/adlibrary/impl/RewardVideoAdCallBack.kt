// Stand-in for the ad SDK (com.bfy.adlibrary), which no registry serves. There is no ad network here:
// it answers through the callbacks as a network would for an ad that is shown and closed, drawing
// nothing, and through the error callbacks where the device has no network.
package com.bfy.adlibrary.impl

interface RewardVideoAdCallBack {
    fun onShowRewardVideo()
    fun onCloseRewardVideo(reward: Boolean)
    fun onGetReward(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, code: Int, msg: String?)
    fun onErrorRewardVideo(isNetAvailable: Boolean, type: String?, code: Int, isLater: Boolean)
}
