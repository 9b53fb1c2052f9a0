/*
 * Runs the launch sequence before the main screen opens. It first records first-launch and
 * daily-visit markers, and stores the device OS release and manufacturer once. It then shows a tip
 * dialog once per app version name, followed by an optional runtime permission request. Every path
 * that does not end in finish() leads to initBfySplashSdk. That method reports splash statistics,
 * sets up the ad SDK, and then either shows a splash ad or goes straight to MainActivity through
 * skipNext.
 */
package com.raldator.highschooltestbook

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.raldator.highschooltestbook.application.App
import com.raldator.highschooltestbook.base.BaseActivity
import com.raldator.highschooltestbook.util.TipDialogUtil
import com.raldator.zh.bafenyilib.BFYMethod
import com.raldator.zh.bafenyilib.BFYMethodListener
import com.raldator.zh.bafenyilib.config.BFYConfig
import com.raldator.zh.bafenyilib.util.PreferenceUtil
import com.bfy.adlibrary.BFYAdMethod
import com.bfy.adlibrary.impl.SplashAdCallBack
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils

import java.text.SimpleDateFormat
import java.util.Date

class SplashActivity : BaseActivity() {

    override val layout: Int
        get() = R.layout.activity_splash

    /**
     * checkNewUser runs first so that the "newUser" flag read in showSplashAd reflects today's
     * launch.
     */
    override fun initView(savedInstanceState: Bundle?) {
        checkNewUser()
        // Values are written only while empty, so the OS release from the first launch is kept
        // after the system updates.
        if (SPUtils.getInstance().getString("photoVersion", "") == "") {
            SPUtils.getInstance().put("photoVersion", Build.VERSION.RELEASE)
        }
        if (SPUtils.getInstance().getString("photoManufacturer", "") == "") {
            SPUtils.getInstance().put("photoManufacturer", Build.MANUFACTURER)
        }
        showTipDialog()
    }

    /**
     * The tip dialog is skipped only when the stored "tipVersion" equals the current version name.
     * For example, a stored "1.0.0" with a current "1.0.1" shows the dialog again.
     */
    private fun showTipDialog() {
        if (SPUtils.getInstance().getString("tipVersion", "") ==
            AppUtils.getAppVersionName()
        ) {
            initBfySplashSdk()
        } else {
            TipDialogUtil.getInstance()!!.showTipDialog(this, object :
                TipDialogUtil.DialogClickCallback {
                override fun onSure() {
                    // The version is saved before the permission dialog opens, so later launches
                    // of this version go straight to SDK setup.
                    SPUtils.getInstance().put("tipVersion", AppUtils.getAppVersionName())
                    showPermissionDialog()
                }

                override fun onCancel() {
                    // Cancelling does not end the flow. It opens a second dialog that either loops
                    // back to the first one or closes the activity.
                    showTipDialogAgain()
                }
            })
        }
    }

    private fun showTipDialogAgain() {
        TipDialogUtil.getInstance()!!.showTipDialogAgain(this, object :
            TipDialogUtil.DialogClickCallback {
            override fun onSure() {
                showTipDialog()
            }

            override fun onCancel() {
                // Closes the splash screen without setting up the SDK or opening MainActivity.
                finish()
            }
        })
    }

    private fun showPermissionDialog() {
        TipDialogUtil.getInstance()!!.showPermission(this, object :
            TipDialogUtil.DialogClickCallback {
            override fun onSure() {
                // If all three permissions are already granted, setup starts immediately.
                // Otherwise the request uses code 996, and the flow continues in
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(
                        this@SplashActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                        this@SplashActivity,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                        this@SplashActivity,
                        Manifest.permission.READ_PHONE_STATE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    initBfySplashSdk()
                } else {
                    ActivityCompat.requestPermissions(
                        this@SplashActivity, arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE
                        ), 996
                    )
                }
            }

            override fun onCancel() {
                // Declining the permission dialog still starts setup. The stored "PhoneState" flag
                // keeps whatever value it already had.
                initBfySplashSdk()
            }

        })
    }


    private fun initBfySplashSdk() {
        // SPUtils.getBoolean defaults to false, so the flag is true only after
        // onRequestPermissionsResult has stored a grant of READ_PHONE_STATE.
        BFYMethod.setPhoneState(SPUtils.getInstance().getBoolean("PhoneState"))
        BFYMethod.splashReportStatistical(
            this,
            object : BFYMethodListener.AdCallBackForInit {
                override fun onSuccess(adId: String?) {
                    // The ad SDK receives an identifier built from the app_name string plus
                    // "_android", and the adId delivered by the callback.
                    BFYAdMethod.initAd(
                        this@SplashActivity,
                        "${resources.getString(R.string.app_name)}_android",
                        false,
                        adId,
                        false
                    )
                }
            },
            object : BFYMethodListener.AdCallBackForSplash {
                override fun onSuccess(isSkip: Boolean, adId: String?, extra: String?) {
                    // The init flag is set on every success, before deciding whether an ad is
                    // shown.
                    App.get().isInit = true
                    // No ad is shown when the SDK asks to skip or reports that ads are turned off.
                    if (isSkip || !BFYMethod.isShowAdState()) {
                        skipNext()
                    } else {
                        showSplashAd()
                    }
                }
            })
    }

    private fun showSplashAd() {
        // If another activity has come to the front, this returns without showing an ad or
        // navigating.
        if (ActivityUtils.getTopActivity() !is SplashActivity) {
            return
        }
        // The analytics event ID depends on whether today is the first-launch day set by
        // checkNewUser.
        if (PreferenceUtil.getBoolean("newUser", false)) {
            App.get().jgAnalyze(this, "004-1.0.0-new4")
        } else {
            App.get().jgAnalyze(this, "007-1.0.0-ad1")
        }
        BFYAdMethod.showSplashAd(
            this,
            findViewById<FrameLayout>(R.id.splash_container),
            findViewById<TextView>(R.id.skipView),
            BFYConfig.getAdServer(),
            BFYConfig.getOtherParamsForKey("adJson", ""),
            false,
            BFYConfig.getOtherParamsForKey("SplashAd", ""),
            object : SplashAdCallBack {
                override fun OnShow() {
                    if (PreferenceUtil.getBoolean("newUser", false)) {
                        App.get().jgAnalyze(this@SplashActivity, "005-1.0.0-new5")
                    } else {
                        App.get().jgAnalyze(this@SplashActivity, "008-1.0.0-ad2")
                    }
                }

                override fun OnClick() {

                }

                // The ad SDK calls this when the splash ad is done, which hands control to
                // skipNext.
                override fun skipNextPager() {
                    skipNext()
                }

                override fun OnError(isNetAvailable: Boolean, type: String, code: Int) {
                }
            })
    }

    private fun skipNext() {
        // Both the skip branch and the ad callback lead here, and this check stops MainActivity
        // from being opened again once it is on top.
        if (ActivityUtils.getTopActivity() is MainActivity) {
            return
        }
        // Opens MainActivity, closes the splash screen, and then starts the app-level ads.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
        App.get().startAd()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request 996 is handled. Setup runs whatever the result, and only READ_PHONE_STATE
        // affects the stored "PhoneState" flag.
        if (requestCode == 996) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                SPUtils.getInstance().put("PhoneState", true)
            }
            initBfySplashSdk()
        }
    }

    /**
     * 判断是不是新用户
     */
    @SuppressLint("SimpleDateFormat")
    fun checkNewUser() {
        // The day-level format means all comparisons below use the local calendar date, not the
        // time.
        val date = SimpleDateFormat("yyyy-MM-dd")
        // "asfasf31" marks that first-launch bookkeeping has been done. The first launch saves
        // today as "firstDay" and sends event 001 once.
        if (!PreferenceUtil.getBoolean("asfasf31", false)) {
            PreferenceUtil.put("asfasf31", true)
            PreferenceUtil.put("firstDay", date.format(Date()))
            App.get().jgAnalyze(this, "001-1.0.0-new1")
        }
        // A launch on the same date as "firstDay" counts as a new user. On any later date the flag
        // becomes false, and event 006 is sent at most once per date because "laterLoginDay" is
        // updated right after.
        if (date.format(Date()) == PreferenceUtil.getString("firstDay", "")) {
            //第一天
            PreferenceUtil.put("newUser", true)
            PreferenceUtil.put("laterLoginDay", date.format(Date()))
        } else {
            PreferenceUtil.put("newUser", false)
            if (PreferenceUtil.getString("laterLoginDay", "") != date.format(Date())) {
                App.get().jgAnalyze(this, "006-1.0.0-au1")
                PreferenceUtil.put("laterLoginDay", date.format(Date()))
            }
        }
    }
}
