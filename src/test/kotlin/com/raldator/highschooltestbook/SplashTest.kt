/*
 * Checks SplashActivity and App's startup: counting new and returning users, channel config, the
 * privacy notice and its links, the permission request, and the hand-off to MainActivity with or
 * without the splash ad. The notice is skipped once tipVersion holds the current version, which
 * accepted() writes before a launch. Counters and dates are read from PreferenceUtil, and notice
 * and permission state from SPUtils.
 */
package com.raldator.highschooltestbook

import android.Manifest
import android.content.Intent
import android.os.Build
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.raldator.zh.bafenyilib.util.PreferenceUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date

class SplashTest : AppHost() {
    /**
     * Day values are checked as text in this yyyy-MM-dd form.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd").format(Date())

    private fun splash() = launch(SplashActivity::class.java).get()

    /** Past the notice: the version it was accepted for is stored. */
    private fun accepted() = SPUtils.getInstance().put("tipVersion", "1.0.0")

    @Test
    fun launchSetsUpAndCountsTheNewUser() {
        // A first launch sets asfasf31, stores today as firstDay, marks newUser and logs one
        // new-user event. photoVersion is filled from the OS release, while an existing
        // photoManufacturer is kept.
        assertEquals("xiaomi", app.flavor)
        assertEquals("YOUR_APP_ID", app.appid)
        SPUtils.getInstance().put("photoManufacturer", "kept")
        splash()
        assertTrue(PreferenceUtil.getBoolean("asfasf31", false))
        assertEquals(today, PreferenceUtil.getString("firstDay", ""))
        assertTrue(PreferenceUtil.getBoolean("newUser", false))
        assertEquals(listOf("001-1.0.0-new1"), events())
        assertEquals(Build.VERSION.RELEASE, SPUtils.getInstance().getString("photoVersion"))
        assertEquals("kept", SPUtils.getInstance().getString("photoManufacturer"))
    }

    @Test
    fun aLaterDayIsAReturningUserOncePerDay() {
        // A firstDay in the past makes this a returning user: newUser turns false and
        // laterLoginDay becomes today. The launch plus an explicit checkNewUser call must log the
        // returning event exactly once.
        PreferenceUtil.put("asfasf31", true)
        PreferenceUtil.put("firstDay", "2000-01-01")
        val activity = splash()
        activity.checkNewUser()
        assertFalse(PreferenceUtil.getBoolean("newUser", true))
        assertEquals(today, PreferenceUtil.getString("laterLoginDay", ""))
        assertEquals(listOf("006-1.0.0-au1"), events())
    }

    @Test
    fun setConfigKnowsOnlyItsChannels() {
        // A known channel sets id, key and flavor together. xiaomi is not taken by setConfig here,
        // so flavor stays juliang3.
        app.setConfig("juliang3")
        assertEquals(listOf("YOUR_APP_ID_JULIANG3", "YOUR_SECRET_KEY_JULIANG3", "juliang3"), listOf(app.appid, app.secretkey, app.flavor))
        app.setConfig("xiaomi")
        assertEquals("juliang3", app.flavor)
    }

    @Test
    fun acceptingTheNoticeStoresItsVersionAndAsksForPermissions() {
        val activity = splash()
        // The notice holds both linked titles. Agreeing stores the current version as tipVersion
        // and removes the notice. A second tap on the same id then leads to the permission request
        // with request code 996, which includes READ_PHONE_STATE.
        assertTrue(text(activity, R.id.tvContent)!!.contains("《用户协议》和《隐私政策》"))
        click(activity, R.id.tvKnow)
        assertEquals("1.0.0", SPUtils.getInstance().getString("tipVersion"))
        assertNull(activity.findViewById<TextView>(R.id.tvContent))
        click(activity, R.id.tvKnow)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(996, request.requestCode)
        assertTrue(request.requestedPermissions.contains(Manifest.permission.READ_PHONE_STATE))
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // The grant results are three zeros, PERMISSION_GRANTED. Reporting them stores PhoneState
        // as true, and once the looper runs, MainActivity starts.
        activity.onRequestPermissionsResult(996, request.requestedPermissions, intArrayOf(0, 0, 0))
        assertTrue(SPUtils.getInstance().getBoolean("PhoneState"))
        idle()
        assertEquals(MainActivity::class.java.name, nextStarted(activity)!!.component!!.className)
    }

    @Test
    fun theNoticeLinksOpenTheAgreementAndPrivacyPages() {
        server(mapOf("userAgreementUrl" to "$base/agreement", "privacyUrl" to "$base/privacy"))
        val activity = splash()
        val content = activity.findViewById<TextView>(R.id.tvContent)
        val text = content.text as Spanned
        // The two titles carry ClickableSpans, and each opens its server URL as an ACTION_VIEW
        // intent. The opening order is not fixed, hence the set.
        val spans = text.getSpans(0, text.length, ClickableSpan::class.java)
        assertEquals(listOf("《用户协议》", "《隐私政策》"), spans.map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() })
        spans.forEach { it.onClick(content) }
        val opened = listOf(nextStarted(activity)!!, nextStarted(activity)!!)
        assertEquals(setOf("$base/agreement", "$base/privacy"), opened.map { it.dataString }.toSet())
        assertTrue(opened.all { it.action == Intent.ACTION_VIEW })
    }

    @Test
    fun decliningShowsTheSecondNoticeWhichReturnsOrQuits() {
        // Refusing once swaps the buttons to the second notice, whose first button goes back to
        // the first notice. Refusing twice quits and leaves tipVersion empty.
        val activity = splash()
        click(activity, R.id.tvRefuse)
        assertEquals(listOf("再次查看", "退出软件"), listOf(text(activity, R.id.tvKnow), text(activity, R.id.tvRefuse)))
        click(activity, R.id.tvKnow)
        assertEquals("同意", text(activity, R.id.tvKnow))
        click(activity, R.id.tvRefuse)
        click(activity, R.id.tvRefuse)
        assertTrue(activity.isFinishing)
        assertEquals("", SPUtils.getInstance().getString("tipVersion"))
    }

    @Test
    fun decliningPermissionsStillStartsTheApp() {
        val activity = splash()
        // Agreeing and then refusing permissions still starts MainActivity, with PhoneState left
        // false.
        click(activity, R.id.tvKnow)
        click(activity, R.id.tvRefuse)
        idle()
        assertEquals(MainActivity::class.java.name, nextStarted(activity)!!.component!!.className)
        assertFalse(SPUtils.getInstance().getBoolean("PhoneState"))
    }

    @Test
    fun withAdsOffAnAcceptedNoticeGoesStraightToMain() {
        // With ads off and the notice already accepted, the splash shows no notice, sets isInit,
        // starts MainActivity and finishes. 004-1.0.0-new4 is never logged.
        accepted()
        val activity = splash()
        assertNull(activity.findViewById<TextView>(R.id.tvContent))
        idle()
        assertTrue(app.isInit)
        assertEquals(MainActivity::class.java.name, nextStarted(activity)!!.component!!.className)
        assertTrue(activity.isFinishing)
        assertFalse(events().contains("004-1.0.0-new4"))
    }

    @Test
    fun withAdsOnTheSplashAdShowsBeforeMainUnlessSkipped() {
        // With ads on, two splash-ad events follow the new-user event before MainActivity starts.
        // With isSkip true, the second launch adds no event and still starts MainActivity, so the
        // count stays at three.
        accepted()
        server(mapOf("showAd" to true))
        val activity = splash()
        idle()
        assertEquals(listOf("001-1.0.0-new1", "004-1.0.0-new4", "005-1.0.0-new5"), events())
        assertEquals(MainActivity::class.java.name, nextStarted(activity)!!.component!!.className)

        server(mapOf("showAd" to true, "isSkip" to true))
        val skipped = splash()
        idle()
        assertEquals(3, events().size)
        assertEquals(MainActivity::class.java.name, nextStarted(skipped)!!.component!!.className)
    }
}
