/*
 * Starts the ad, analytics and crash-reporting SDKs when the process starts, then runs two ad
 * flows from shared state. A lifecycle callback counts started activities and remembers the top
 * one. When the app returns from the background, it overlays a full-screen container and a skip
 * button on that activity and shows a splash ad. startAd waits a configured delay, shows a tips
 * dialog, then plays a reward video, and schedules itself again when the video closes.
 * banShowSplashAd, the "banAd" preference, topActivity and adTipsAnyLayer carry state between the
 * two flows, and every event report goes through jgAnalyze.
 */
package com.raldator.highschooltestbook.application

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.jiguang.analytics.android.api.CountEvent
import cn.jiguang.analytics.android.api.JAnalyticsInterface

import com.raldator.highschooltestbook.R
import com.raldator.highschooltestbook.bean.Config
import com.raldator.highschooltestbook.util.EngineUtil
import com.raldator.zh.bafenyilib.BFYMethod
import com.raldator.zh.bafenyilib.config.BFYConfig
import com.raldator.zh.bafenyilib.util.PreferenceUtil
import com.bfy.adlibrary.BFYAdMethod
import com.bfy.adlibrary.impl.RewardVideoAdCallBack
import com.bfy.adlibrary.impl.SplashAdCallBack
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SizeUtils
import com.bytedance.hume.readapk.HumeSDK
import com.tencent.bugly.crashreport.CrashReport

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.LayerManager

/**
 * Registered as the process Application, so onCreate runs before any activity and the lifecycle
 * callbacks see every activity start and stop.
 */
class App : Application() {
    var config: Config? = null

    companion object {
        @JvmField var instance: App? = null
        fun setInstance(app: App) {
            App.instance = app
        }

        /**
         * Before onCreate has assigned instance, this builds a new App through its constructor,
         * and its fields hold their initial values.
         */
        fun getInstance(): App {
            if (instance == null) {//防止instance为空时非空断言报错
                instance = App()
            }
            return instance!!
        }
        /**
         * Locks on the companion object, but getInstance itself takes no lock.
         */
        @Synchronized
        fun get(): App {
            return getInstance()
        }
        //调用开屏广告的标志，需要时置为false，不需要时置为true
        var banShowSplashAd = false
    }

    /**
     * The order matters: the watchdog workaround and lifecycle callbacks are set up first, the
     * channel-specific values are settled next, and only then are the ad and config SDKs
     * initialised with them.
     */
    override fun onCreate() {
        super.onCreate()
        instance = this

        fixOPPOTimeout()
        initBackgroundCallBack()
        // These defaults stay unless HumeSDK reports a channel that matches a case in setConfig.
        appid = "YOUR_APP_ID"
        secretkey = "YOUR_SECRET_KEY"
        flavor = "xiaomi"
        // The analytics channel gets the flavor assigned just above, before setConfig may replace
        // it.
        JAnalyticsInterface.setChannel(applicationContext,flavor)
        val channel = HumeSDK.getChannel(applicationContext)
        if (channel!=null){
            setConfig(channel)
        }

        // The ad SDK takes the app name with an "_android" suffix and the ad id JSON built by
        // getLocalJson.
        BFYAdMethod.initAd(this, resources.getString(R.string.app_name)+"_android", true, getLocalJson(), false)

        //初始化BFYConfig
        BFYConfig.init(
            AppUtils.getAppName(),
            AppUtils.getAppPackageName(),
            appid,
            secretkey,
            AppUtils.getAppVersionName(),
            AppUtils.getAppVersionCode().toString(),
            flavor,
            this
        )
        //bugly上报
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)

        // Called after setChannel, so the channel is already set when analytics starts.
        JAnalyticsInterface.init(this)

    }
    /**
     * The first delay is adTime seconds times 1000, so the default "15" gives 15000 ms; a
     * non-numeric adTime makes toLong throw.
     */
    fun startAd() {
        Handler(mainLooper).postDelayed({
            // Once a play has stored today's date string under "isToday", later runs on the same
            // date skip the ad. This stops the reschedule from onCloseRewardVideo from looping.
            if (timeStamp2Date(Date().time) != SPUtils.getInstance().getString("isToday",""))
            {
                if (BFYMethod.isReviewState() || !BFYMethod.isShowAdState()){
                    return@postDelayed
                }
                // The message tells the user the ad lasts adTime seconds, using the same default
                // "15" as the delay.
                showAdTipsDialog(topActivity, "${BFYConfig.getOtherParamsForKey("adTime","15")}秒广告之后，立即回来")
                // The tips dialog stays up for 2000 ms before the video starts.
                Handler(Looper.getMainLooper()).postDelayed({

                    // The event name depends on whether the "newUser" preference is set.
                    if(PreferenceUtil.getBoolean("newUser", false)) {
                        jgAnalyze(topActivity,"002-1.0.0-new2")
                    }else{
                        jgAnalyze(topActivity,"009-1.0.0-ad3")
                    }

                    // adTipsAnyLayer is assigned inside the dialog's bind callback, so this
                    // assumes bind has already run on the dialog shown 2 s earlier.
                    adTipsAnyLayer!!.dismiss()

                    BFYAdMethod.showRewardVideoAd( //展示激励视频
                        topActivity!!,
                        true,
                        BFYConfig.getAdServer(), BFYConfig.getOtherParamsForKey("adJson", ""),
                        object : RewardVideoAdCallBack {
                            // Runs when playback starts. It records today's date and sets
                            // banShowSplashAd, so coming back from the video does not also trigger
                            // the splash ad.
                            override fun onShowRewardVideo() {//成功播放
                                if (!PreferenceUtil.getBoolean("newUser",false))
                                    jgAnalyze(topActivity,"010-1.0.0-ad4")
                                SPUtils.getInstance().put("isToday", timeStamp2Date(Date().time))
                                // "isFirstAd" defaults to true, so EngineUtil is called only on
                                // the first recorded play and the flag is then turned off.
                                if (SPUtils.getInstance().getBoolean("isFirstAd",true)) {
                                    EngineUtil.getOceanEngineParam(topActivity, 25)
                                    SPUtils.getInstance().put("isFirstAd",false)
                                }
                                banShowSplashAd = true
                            }

                            // Clears the splash ban and reschedules. Because the date was stored
                            // on show, the rescheduled run stops at the date check unless the
                            // local day has changed.
                            override fun onCloseRewardVideo(reward: Boolean) {//广告被关闭
                                banShowSplashAd = false
                                startAd()
                            }

                            // A reward is reported only when the SDK says it was verified, and the
                            // event again depends on "newUser".
                            override fun onGetReward( //下发广告奖励
                                rewardVerify: Boolean,
                                rewardAmount: Int,
                                rewardName: String?,
                                code: Int,
                                msg: String?
                            ) {
                                if (rewardVerify){
                                    if(PreferenceUtil.getBoolean("newUser", false)) {
                                        jgAnalyze(topActivity,"003-1.0.0-new3")
                                    }else{
                                        jgAnalyze(topActivity,"011-1.0.0-ad5")
                                    }
                                }
                            }
                            // Failures are reported only when the network is available. A type of
                            // "tt" gets one label, and every other value, null included, gets the
                            // other.
                            override fun onErrorRewardVideo(
                                isNetAvailable: Boolean,
                                type: String?,
                                code: Int,
                                isLater: Boolean
                            ) {
                                if(isNetAvailable) {
                                    jgAnalyze(
                                        topActivity!!,
                                        "012-1.0.0-error1",
                                        if (type == "tt") "chuanshanjia" else "youlianghui",
                                        code.toString()
                                    )

                                    // The device version and manufacturer events are sent only
                                    // when those stored strings are non-empty.
                                    if (SPUtils.getInstance().getString("photoVersion","") != "") {
                                        jgAnalyze(
                                            topActivity!!,
                                            "013-1.0.0-error2",
                                            if (type == "tt") "chuanshanjia" else "youlianghui",
                                            SPUtils.getInstance().getString("photoVersion","")
                                        )
                                    }
                                    if (SPUtils.getInstance().getString("photoManufacturer","") != "") {
                                        jgAnalyze(
                                            topActivity!!,
                                            "014-1.0.0-error3",
                                            if (type == "tt") "chuanshanjia" else "youlianghui",
                                            SPUtils.getInstance().getString("photoManufacturer","")
                                        )
                                    }
                                }
                            }


                        })


                }, 2000)

            }
        }, BFYConfig.getOtherParamsForKey("adTime","15").toLong() * 1000)
    }
    /**
     * Holds the layer of the current tips dialog. It is set in bind and dismissed by startAd.
     */
    var adTipsAnyLayer: AnyLayer? = null

    /**
     * The dialog cannot be closed by an outside touch or the back key. In this file it is
     * dismissed only by the adTipsAnyLayer.dismiss() call in startAd.
     */
    fun showAdTipsDialog(context: Context?, msg: String?){
        AnyLayer.with(context!!).contentView(R.layout.dialog_ad_tips).cancelableOnTouchOutside(false).cancelableOnClickKeyBack(false).onLayerDismissListener(object : LayerManager.OnLayerDismissListener {
            // Stops the rotation when the dialog goes away; the animation would otherwise stay
            // attached to the view.
            override fun onDismissed(anyLayer: AnyLayer) {
                val rotateImg = anyLayer.getView<ImageView>(R.id.iv_rote)
                rotateImg.clearAnimation()
            }

            override fun onDismissing(anyLayer: AnyLayer) {
            }
        }).bindData(object : LayerManager.IDataBinder {
            // Stores the layer so startAd can dismiss it, shows the message and starts the
            // spinner. fillAfter keeps the last rotation frame applied.
            override fun bind(layer: AnyLayer) {
                adTipsAnyLayer = layer
                val rotateImg = layer.getView<ImageView>(R.id.iv_rote)
                val tvMessage = layer.getView<TextView>(R.id.tv_message)
                tvMessage.text = msg
                val rotateAnim: Animation = AnimationUtils.loadAnimation(context, R.anim.anim_rotate)
                rotateAnim.fillAfter = true
                rotateImg.startAnimation(rotateAnim)

            }
        })
            .show()

    }


    //通过反射停止FinalizerWatchdogDaemon
    fun fixOPPOTimeout() {
        // Uses reflection to load the nested FinalizerWatchdogDaemon class, look up "stop" on its
        // superclass, read its static INSTANCE and call stop on it. Any Throwable, such as a
        // missing class on some platform version, is printed and ignored, so startup continues.
        try {
            val clazz = Class.forName("java.lang.Daemons\$FinalizerWatchdogDaemon")
            val method = clazz.superclass.getDeclaredMethod("stop")
            method.isAccessible = true
            val field = clazz.getDeclaredField("INSTANCE")
            field.isAccessible = true
            method.invoke(field.get(null))
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Replaced on every onActivityStarted and never cleared on stop or destroy, so it may point at
     * an activity that is no longer visible.
     */
    var topActivity: Activity? = null
    var isInit = false  //是否初始化完成，未初始化返回不让显示广告
    var appid = ""
    var secretkey = ""
    var flavor = ""
    /**
     * Counts started minus stopped activities. 0 means no activity is visible.
     */
    private var countActivity = 0 //前后台的计数器
    var isBackground = false //目前app主体是否在后台
    /**
     * Must run from onCreate, before any activity starts, or the counter would miss starts and
     * never reach the foreground condition correctly.
     */
    private fun initBackgroundCallBack() {
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {
                //将最新的activity替换
                topActivity = activity
                countActivity += 1
                // A return to the foreground is the count rising to 1 while isBackground is set.
                // For example, start A (1), stop A (0, background), start A (1, foreground). At
                // cold start isBackground is false, so the first start shows no splash.
                if (countActivity == 1 && isBackground) {
                    Log.e("MyApplication", "onActivityStarted: 应用进入前台")
                    isBackground = false
                    if (!isInit) return
                    // "banAd" stays true while a splash is on screen. If the app leaves and comes
                    // back before skipNextPager clears it, this foreground start only clears the
                    // flag and shows nothing.
                    if (PreferenceUtil.getBoolean("banAd", false))
                    {
                        PreferenceUtil.put("banAd", false)
                        return
                    }
                    // Set while a reward video has been playing, so returning from it shows no
                    // splash.
                    if (banShowSplashAd)
                        return

                    if (BFYMethod.isReviewState() || !BFYMethod.isShowAdState()){
                        return
                    }

                    // A full-screen FrameLayout added over the activity's content to receive the
                    // splash ad.
                    val contentParams = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT
                    )
                    val content = FrameLayout(activity)
                    content.layoutParams = contentParams
                    activity.addContentView(content, contentParams)

                    //在根布局中添加跳过按钮
                    val mSkipView = TextView(activity)
                    // The skip button is sized in dp and starts hidden. It is handed to
                    // showSplashAd below.
                    mSkipView.width = SizeUtils.dp2px(96f)
                    mSkipView.height = SizeUtils.dp2px(30f)

                    mSkipView.background = applicationContext.resources.getDrawable(R.drawable.bg_splash_skip)
                    mSkipView.setTextColor(Color.WHITE)
                    mSkipView.visibility = View.GONE
                    mSkipView.textSize = 14f
                    mSkipView.gravity = Gravity.CENTER

                    val containerView = RelativeLayout(activity)
                    val lp = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                    )

                    val wp = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    )

                    // Places the button at the top end corner, 30 dp from the top and 20 dp from
                    // the end edge.
                    wp.addRule(RelativeLayout.ALIGN_PARENT_END)

                    wp.leftMargin = SizeUtils.dp2px(0f)
                    wp.topMargin = SizeUtils.dp2px(30f)
                    wp.rightMargin = SizeUtils.dp2px(20f)
                    wp.bottomMargin = SizeUtils.dp2px(0f)

                    containerView.addView(mSkipView, wp)

                    // Added after the ad container, so the skip button sits above the ad.
                    activity.addContentView(containerView, lp)

                    //防止嵌套启动
                    PreferenceUtil.put("banAd", true)

                    if(PreferenceUtil.getBoolean("newUser", false)) {
                        jgAnalyze(topActivity,"004-1.0.0-new4")
                    }else {
                        jgAnalyze(topActivity,"007-1.0.0-ad1")
                    }
                    // Also passes the "isPro" preference and the "splashAd" config parameter along
                    // with the ad server and ad JSON.
                    BFYAdMethod.showSplashAd(
                            activity,
                            content,
                            mSkipView,
                            BFYConfig.getAdServer(),
                            BFYConfig.getOtherParamsForKey("adJson", ""),
                            PreferenceUtil.getBoolean("isPro", false),
                            BFYConfig.getOtherParamsForKey("splashAd", ""),
                            object : SplashAdCallBack {
                                override fun OnShow() {
                                    if(PreferenceUtil.getBoolean("newUser", false)) {
                                        jgAnalyze(topActivity,"005-1.0.0-new5")
                                    }else{
                                        jgAnalyze(topActivity,"008-1.0.0-ad2")
                                    }
                                }

                                // Hides both overlays and leaves them in the view tree as GONE,
                                // then releases the "banAd" lock so a later foreground start can
                                // show a splash again.
                                override fun skipNextPager() {
                                    content.visibility = View.GONE
                                    mSkipView.visibility = View.GONE
                                    //恢复标志位
                                    PreferenceUtil.put("banAd", false)
                                }

                                // Nothing is reset here, so "banAd" stays true until the next
                                // foreground start clears it and skips that splash.
                                override fun OnError(isNetAvailable: Boolean, type: String, code: Int) {
                                }

                                override fun OnClick() {

                                }

                            })
                }
            }

            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            // When switching between activities, the new one starts before the old one stops
            // (count 1→2→1), so only stopping the last visible activity marks the app as
            // background.
            override fun onActivityStopped(activity: Activity) {
                countActivity -= 1
                if (countActivity <= 0 && !isBackground) {
                    Log.e("MyApplication", "onActivityStarted: 应用进入后台")
                    isBackground = true
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
            }
        })
    }

    /**
     * Uses the default locale and time zone with a dot separator, so two timestamps on the same
     * local day give equal strings; startAd relies on that.
     */
    fun timeStamp2Date(timeStamp: Long): String {
        val simpleDateFormat = SimpleDateFormat("yyyy·MM·dd")
        return simpleDateFormat.format(Date(timeStamp))
    }

    /**
     * 上报事件
     * @param context
     * @param analyze 在极光注册事件里面添加的名称
     */
    fun jgAnalyze(context: Context?, analyze: String?) {
        // A null or finishing activity drops the event without logging. The cast means any
        // non-Activity Context throws ClassCastException.
        if (context == null || (context as Activity).isFinishing) return
        try {
            JAnalyticsInterface.onEvent(context, CountEvent(analyze))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The event name must be non-null, because the log call asserts it after the report has
        // been sent.
        Log.e("adfwz", analyze!!)
    }

    //字符串上报事件
    fun jgAnalyze(
        context: Context?,
        analyze: String?,
        key: String,
        value: String,
    ) {
        // Same guard as the one-argument overload. It attaches exactly one key/value pair to the
        // event.
        if (context == null || (context as Activity).isFinishing) return
        try {
            val map = HashMap<String, String>()
            map[key] = value
            val event = CountEvent(analyze)
            event.addExtMap(map)
            JAnalyticsInterface.onEvent(context, event)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.e("adfwz", analyze!!)
    }

    /**
     * Each case from "juliang1" to "juliang20" sets appid, secretkey and flavor, with flavor equal
     * to the channel string. Any other channel leaves the onCreate defaults in place.
     */
    fun setConfig(channel:String) {
        when (channel) {
            "juliang1" -> {
                appid = "YOUR_APP_ID_JULIANG1"
                secretkey = "YOUR_SECRET_KEY_JULIANG1"
                flavor = "juliang1"
            }
            "juliang2" -> {
                appid = "YOUR_APP_ID_JULIANG2"
                secretkey = "YOUR_SECRET_KEY_JULIANG2"
                flavor = "juliang2"
            }
            "juliang3" -> {
                appid = "YOUR_APP_ID_JULIANG3"
                secretkey = "YOUR_SECRET_KEY_JULIANG3"
                flavor = "juliang3"
            }
            "juliang4" -> {
                appid = "YOUR_APP_ID_JULIANG4"
                secretkey = "YOUR_SECRET_KEY_JULIANG4"
                flavor = "juliang4"
            }
            "juliang5" -> {
                appid = "YOUR_APP_ID_JULIANG5"
                secretkey = "YOUR_SECRET_KEY_JULIANG5"
                flavor = "juliang5"
            }
            "juliang6" -> {
                appid = "YOUR_APP_ID_JULIANG6"
                secretkey = "YOUR_SECRET_KEY_JULIANG6"
                flavor = "juliang6"
            }
            "juliang7" -> {
                appid = "YOUR_APP_ID_JULIANG7"
                secretkey = "YOUR_SECRET_KEY_JULIANG7"
                flavor = "juliang7"
            }
            "juliang8" -> {
                appid = "YOUR_APP_ID_JULIANG8"
                secretkey = "YOUR_SECRET_KEY_JULIANG8"
                flavor = "juliang8"
            }
            "juliang9" -> {
                appid = "YOUR_APP_ID_JULIANG9"
                secretkey = "YOUR_SECRET_KEY_JULIANG9"
                flavor = "juliang9"
            }
            "juliang10" -> {
                appid = "YOUR_APP_ID_JULIANG10"
                secretkey = "YOUR_SECRET_KEY_JULIANG10"
                flavor = "juliang10"
            }
            "juliang11" -> {
                appid = "YOUR_APP_ID_JULIANG11"
                secretkey = "YOUR_SECRET_KEY_JULIANG11"
                flavor = "juliang11"
            }
            "juliang12" -> {
                appid = "YOUR_APP_ID_JULIANG12"
                secretkey = "YOUR_SECRET_KEY_JULIANG12"
                flavor = "juliang12"
            }
            "juliang13" -> {
                appid = "YOUR_APP_ID_JULIANG13"
                secretkey = "YOUR_SECRET_KEY_JULIANG13"
                flavor = "juliang13"
            }
            "juliang14" -> {
                appid = "YOUR_APP_ID_JULIANG14"
                secretkey = "YOUR_SECRET_KEY_JULIANG14"
                flavor = "juliang14"
            }
            "juliang15" -> {
                appid = "YOUR_APP_ID_JULIANG15"
                secretkey = "YOUR_SECRET_KEY_JULIANG15"
                flavor = "juliang15"
            }
            "juliang16" -> {
                appid = "YOUR_APP_ID_JULIANG16"
                secretkey = "YOUR_SECRET_KEY_JULIANG16"
                flavor = "juliang16"
            }
            "juliang17" -> {
                appid = "YOUR_APP_ID_JULIANG17"
                secretkey = "YOUR_SECRET_KEY_JULIANG17"
                flavor = "juliang17"
            }
            "juliang18" -> {
                appid = "YOUR_APP_ID_JULIANG18"
                secretkey = "YOUR_SECRET_KEY_JULIANG18"
                flavor = "juliang18"
            }
            "juliang19" -> {
                appid = "YOUR_APP_ID_JULIANG19"
                secretkey = "YOUR_SECRET_KEY_JULIANG19"
                flavor = "juliang19"
            }
            "juliang20" -> {
                appid = "YOUR_APP_ID_JULIANG20"
                secretkey = "YOUR_SECRET_KEY_JULIANG20"
                flavor = "juliang20"
            }
        }
    }
    /**
     * Builds a JSON object of ad unit ids keyed by gdt_* and tt_*, with every gdt_* entry empty.
     * It is passed to BFYAdMethod.initAd in onCreate.
     */
    fun getLocalJson():String{
        return "{\"gdt_id\":\"\"," +
                "\"gdt_splash_id\":\"\"," +
                "\"gdt_video_id\":\"\"," +
                "\"gdt_banner_id\":\"\"," +
                "\"gdt_insert_id\":\"\"," +
                "\"gdt_native_id\":\"\"," +
                "\"tt_id\":\"YOUR_TT_APP_ID\"," +
                "\"tt_splash_id\":\"YOUR_TT_SPLASH_ID\"," +
                "\"tt_video_id\":\"YOUR_TT_VIDEO_ID\"," +
                "\"tt_banner_id\":\"\"," +
                "\"tt_insert_id\":\"\"," +
                "\"tt_native_id\":\"\"}"
    }
}
