/*
 * Base for the app's screens on BFYBaseActivity: each subclass supplies a layout id and an
 * initView step. initBaseView first disables swipe-back, hides the status bar and keeps the screen
 * on, then hands over to initView. Subclasses can also size a view to the notch height and guard
 * against repeated taps. That guard keeps the last accepted click time as instance state. There is
 * also a check for an active WiFi, cellular or ethernet connection.
 */
package com.raldator.highschooltestbook.base

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import com.raldator.zh.bafenyilib.base.BFYBaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.smarx.notchlib.INotchScreen
import com.smarx.notchlib.NotchScreenManager

abstract class BaseActivity : BFYBaseActivity() {
    protected val TAG = "weibo"
    protected abstract val layout: Int
    /**
     * The base class takes the content layout from the subclass's layout property.
     */
    override fun getBaseLayout() = layout
    override fun onPrepareCreate() {
    }

    override fun initBaseView(saveInstanceState: Bundle?) {
        setSwipeBackEnable(false)
        ImmersionBar.hideStatusBar(window)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // initView runs last, so subclass setup sees the window already configured.
        initView(saveInstanceState)
    }

    protected abstract fun initView(saveInstanceState: Bundle?)

    override fun initAnylayerShow() {
    }

    /**
     * 有刘海时将view的高度设为刘海的高度
     */
    protected fun setStatusHeight(view: View) {
        // Content is first allowed to draw into the notch area, so a view sized below can fill the
        // space the notch covers.
        NotchScreenManager.getInstance().setDisplayInNotch(this)
        NotchScreenManager.getInstance()
            .getNotchInfo(this, object : INotchScreen.NotchScreenCallback {
                override fun onResult(notchScreenInfo: INotchScreen.NotchScreenInfo) {
                    if (notchScreenInfo.hasNotch) {
                        if (notchScreenInfo.notchRects.size > 0) {
                            val recParams = view.layoutParams
                            // Only the first cutout rectangle is used: its bottom edge in pixels
                            // becomes the height, e.g. bottom 80 gives an 80 px view. Without a
                            // notch or with no rectangles the view keeps its height.
                            recParams.height = notchScreenInfo.notchRects[0].bottom
                            view.layoutParams = recParams
                        }
                    }
                }
            })
    }

    /**
     * Both isFastClick overloads share this field; its start value of 0 lets the first tap
     * through.
     */
    private var lastClickTime: Long = 0

    /**
     * 防止多次点击
     *
     */
    @Synchronized
    open fun isFastClick(): Boolean {
        // Uses a 1000 ms window.
        return isFastClick(1000)
    }

    /**
     * 防止多次点击
     *
     */
    @Synchronized
    open fun isFastClick(intervalTime: Int): Boolean {
        val currentTime = System.currentTimeMillis()
        // Example: last accepted tap at 10,000 ms; a tap at 10,600 is 600 < 1000, so it returns
        // true. A rejected tap leaves lastClickTime unchanged, so the window counts from the last
        // accepted tap. A tap at 11,200 returns false and is stored.
        if (currentTime - lastClickTime < intervalTime) {
            return true
        }
        lastClickTime = currentTime
        return false
    }

    /**
     * Returns false if the connectivity service is missing or no active network or capabilities
     * come back.
     */
    fun isInternetAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        // Check for network availability for devices with Android API level 23 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (connectivityManager != null) {
                val network = connectivityManager.activeNetwork
                val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
                if (networkCapabilities != null) {
                    // Check for WiFi, Cellular, or Ethernet connectivity
                    return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                }
            }
        } else {
            // For Android versions earlier than M (API level 23)
            if (connectivityManager != null) {
                val activeNetworkInfo = connectivityManager.activeNetworkInfo
                if (activeNetworkInfo != null) {
                    // Check for WiFi or mobile data connectivity
                    return activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI ||
                            activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE
                }
            }
        }
        return false
    }
}
