/*
 * Drives App's daily reward video, its splash ad on return from the background and its event
 * logging, all through AppHost. Each test writes the server answer with server(), launches
 * MainActivity with main(), and then reads back preferences, the "adfwz" event log and the local
 * server's request log.
 */
package com.raldator.highschooltestbook

import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.SPUtils
import com.raldator.highschooltestbook.application.App
import com.raldator.zh.bafenyilib.util.PreferenceUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import java.util.Date

class AppTest : AppHost() {
    @Test
    fun aRewardVideoPlaysAfterItsTipOnceADay() {
        // The tip asserted below starts with the adTime value, 1. oceanEngineUrl points
        // EngineUtil's report at the local server, so the report lands in requests.
        server(mapOf("showAd" to true), mapOf("adTime" to "1", "oceanEngineUrl" to "$base/conversion"))
        val activity = main().get()
        app.startAd()
        idle(1000)
        assertEquals("1秒广告之后，立即回来", text(activity, R.id.tv_message))
        // Three seconds after the start the tip is gone. The day is stored as isToday and
        // isFirstAd turns false.
        idle(2000)
        assertNull(activity.findViewById<View>(R.id.tv_message))
        assertEquals(app.timeStamp2Date(Date().time), SPUtils.getInstance().getString("isToday"))
        assertFalse(SPUtils.getInstance().getBoolean("isFirstAd", true))
        assertEquals(listOf("009-1.0.0-ad3", "010-1.0.0-ad4", "011-1.0.0-ad5"), events())
        // The conversion is sent from a background thread, so waitFor keeps idling the looper
        // until the server has logged the event_type 25 request.
        waitFor { requests.any { it.startsWith("/conversion?event_type=25&android_id=") } }
        // Three more seconds bring no second tip, and showRewardVideoAd is logged exactly once.
        idle(3000)
        assertNull(activity.findViewById<View>(R.id.tv_message))
        assertEquals(1, ShadowLog.getLogsForTag("BFYAdMethod").count { it.msg == "showRewardVideoAd" })
    }

    @Test
    fun noRewardVideoWithAdsOffOrInReview() {
        // Ads off, and ads on while in review, must both leave startAd with no tip and no stored
        // isToday. Each pass rewrites the answer and launches a fresh MainActivity.
        for (answer in listOf(mapOf("showAd" to false), mapOf("showAd" to true, "reviewState" to true))) {
            server(answer, mapOf("adTime" to "1"))
            val activity = main().get()
            app.startAd()
            idle(3000)
            assertNull(activity.findViewById<View>(R.id.tv_message))
            assertEquals("", SPUtils.getInstance().getString("isToday"))
        }
    }

    @Test
    fun comingBackFromTheBackgroundShowsTheSplashAdOverTheScreen() {
        server(mapOf("showAd" to true))
        val controller = main()
        val content = controller.get().findViewById<ViewGroup>(android.R.id.content)
        // Runs one background round trip and returns only the views it added to the content frame,
        // found by comparing child counts before and after.
        fun comeBack(): List<View> {
            val before = content.childCount
            controller.pause().stop().restart().resume()
            return (before until content.childCount).map { content.getChildAt(it) }
        }
        // While isInit is false, coming back adds nothing. Once it is set, two views are added:
        // the first, and the first child of the second, start GONE.
        assertEquals(0, comeBack().size)
        app.isInit = true
        val splash = comeBack()
        assertEquals(listOf(View.GONE, View.GONE), listOf(splash[0].visibility, (splash[1] as ViewGroup).getChildAt(0).visibility))
        assertFalse(PreferenceUtil.getBoolean("banAd", true))
        assertEquals(listOf("007-1.0.0-ad1", "008-1.0.0-ad2"), events())

        // A banAd of true suppresses one return and is then cleared to false. App.banShowSplashAd
        // suppresses it as well, and stopHost resets that static afterwards.
        PreferenceUtil.put("banAd", true)
        assertEquals(0, comeBack().size)
        assertFalse(PreferenceUtil.getBoolean("banAd", true))
        App.banShowSplashAd = true
        assertEquals(0, comeBack().size)
    }

    @Test
    fun eventsCarryTheirExtrasAndSkipMissingOrFinishingActivities() {
        // jgAnalyze logs the event with its key=value extras under JAnalytics. A null activity, or
        // a finishing one with or without extras, adds nothing, so only e1 reaches the adfwz
        // events.
        val activity = main().get()
        app.jgAnalyze(activity, "e1", "k", "v")
        assertEquals("e1 {k=v}", ShadowLog.getLogsForTag("JAnalytics").last().msg)
        app.jgAnalyze(null, "e2")
        activity.finish()
        app.jgAnalyze(activity, "e3")
        app.jgAnalyze(activity, "e4", "k", "v")
        assertEquals(listOf("e1"), events())
    }
}
