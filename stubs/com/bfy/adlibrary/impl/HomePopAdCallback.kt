// Stand-in for the ad SDK (com.bfy.adlibrary), which no registry serves. There is no ad network here:
// it answers through the callbacks as a network would for an ad that is shown and closed, drawing
// nothing, and through the error callbacks where the device has no network.
package com.bfy.adlibrary.impl

interface HomePopAdCallback {
    fun getPopAdSuccess()
    fun onShowHomePopAd()
    fun onCompleteHomePopAd()
}
