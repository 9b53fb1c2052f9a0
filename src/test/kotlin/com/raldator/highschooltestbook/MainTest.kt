/*
 * Checks MainActivity: the four tabs built from AppHost's config, the update dialog that
 * latestVersion brings, the exit on a second back press, the offline notice and the network check.
 * Tabs are tapped through AppHost.tab, which waits out the 300 ms fast-tap window, and shown()
 * gives the single visible fragment. Icons load from the local server, so requests shows which tab
 * images were asked for.
 */
package com.raldator.highschooltestbook

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.raldator.highschooltestbook.fragment.HomeFragment
import com.raldator.highschooltestbook.fragment.MyFragment
import com.raldator.highschooltestbook.fragment.WebFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities

class MainTest : AppHost() {
    @Test
    fun tabsComeFromTheConfigAndShowTheirFragments() {
        val activity = main().get()
        // The first three labels are the config's tab names and the fourth is fixed. Home sits at
        // index 0 by default, so its fragment shows and its select icon loads while the others
        // load their normal icons.
        assertEquals(listOf("tab0", "tab1", "tab2", "我的"), tabs.map { text(activity, it) })
        assertTrue(activity.shown() is HomeFragment)
        assertTrue(activity.findViewById<RadioButton>(R.id.rbt_main_first).isChecked)
        assertNotNull(activity.findViewById<RadioButton>(R.id.rbt_main_second).compoundDrawablesRelative[1])
        assertTrue(requests.containsAll(listOf("/tab0-select.png", "/tab1-normal.png", "/tab2-normal.png")))

        // Tab 1 is a link tab, so it shows a WebFragment. Selecting it asks for its select icon.
        activity.tab(1)
        assertTrue(activity.shown() is WebFragment)
        assertTrue(requests.contains("/tab1-select.png"))
        val page = activity.shown().requireView().findViewById<LinearLayout>(R.id.ll_web).getChildAt(0) as WebView
        // With three entries in the page's history, switching to the My tab is expected to call
        // goBack twice.
        listOf("tab1", "a", "b").forEach { shadowOf(page).pushEntryToHistory("$base/$it") }
        activity.tab(3)
        assertTrue(activity.shown() is MyFragment)
        assertEquals(2, shadowOf(page).goBackInvocations)
        assertTrue(activity.findViewById<RadioButton>(R.id.rbt_main_four).isChecked)

        // With the image host gone, an icon that was never loaded fails: the tab still switches.
        http.stop(0)
        activity.tab(2)
        assertTrue(activity.findViewById<RadioButton>(R.id.rbt_main_third).isChecked)
        assertTrue(activity.shown() is WebFragment)
    }

    @Test
    fun theHomeTabLandsWhereTheConfigPutsIt() {
        // For each home position from 0 to 2, the config moves "home" there. That tab must show
        // HomeFragment, and every other tab a WebFragment titled with its config name.
        for (homeAt in 0..2) {
            server(homeAt = homeAt)
            val activity = main().get()
            for (position in 0..2) {
                activity.tab(position)
                val shown = activity.shown()
                if (position == homeAt) assertTrue(shown is HomeFragment)
                else assertEquals("tab$position", shown.requireView().findViewById<TextView>(R.id.tv_web_title).text)
            }
        }
    }

    @Test
    fun tapsWithinTheWindowAreFast() {
        val activity = main().get()
        // The first call after a 300 ms pause is not fast and opens the window. An immediate
        // second call is fast, and after another 300 ms the window has passed.
        Thread.sleep(300)
        assertFalse(activity.isFastClick(300))
        assertTrue(activity.isFastClick(300))
        Thread.sleep(300)
        assertFalse(activity.isFastClick(300))
    }

    @Test
    fun aNewerVersionBringsTheUpdateDialog() {
        // 1.0.1 is newer than the 1.0.0 build, yet the dialog is absent at launch and shows its
        // close icon after 500 ms. Update opens downloadUrl, and this non-forced dialog is gone a
        // second later.
        server(mapOf("latestVersion" to "1.0.1", "downloadUrl" to "$base/app.apk"))
        val activity = main().get()
        assertNull(activity.findViewById<View>(R.id.btn_update))
        idle(500)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_cancle).visibility)
        click(activity, R.id.btn_update)
        assertEquals("$base/app.apk", nextStarted(activity)!!.dataString)
        idle(1000)
        assertNull(activity.findViewById<View>(R.id.btn_update))
    }

    @Test
    fun aForcedUpdateCannotBeClosed() {
        // forceUpdate hides both close controls. Tapping the close icon or the window corner
        // leaves the dialog up, and Update opens the link without dismissing it.
        server(mapOf("latestVersion" to "2.0", "forceUpdate" to true, "downloadUrl" to "$base/app.apk"))
        val activity = main().get()
        idle(500)
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE), listOf(R.id.iv_cancle, R.id.tv_cancle).map { activity.findViewById<View>(it).visibility })
        click(activity, R.id.iv_cancle)
        tap(activity, 1f, 1f)
        click(activity, R.id.btn_update)
        idle(1000)
        assertEquals("$base/app.apk", nextStarted(activity)!!.dataString)
        assertNotNull(activity.findViewById<View>(R.id.btn_update))
    }

    @Test
    fun theCurrentVersionBringsNoDialog() {
        // A latestVersion equal to the build's version brings no dialog, even after the 500 ms
        // delay.
        server(mapOf("latestVersion" to "1.0.0"))
        val activity = main().get()
        idle(500)
        assertNull(activity.findViewById<View>(R.id.btn_update))
    }

    @Test
    fun backTwiceWithinASecondLeaves() {
        val activity = main().get()
        // The first press, a second after launch, only toasts. A press a full second later falls
        // outside the window and does not finish, while an immediate third press does.
        Thread.sleep(1000)
        activity.onBackPressed()
        assertEquals(listOf("再按一次退出"), toast())
        Thread.sleep(1000)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun offlineTheNoticeClosesOnlyOnceOnline() {
        // online(false) saves the active network and clears it, so the retry button leaves the
        // notice up. Restoring the network lets the same button close it.
        online(false)
        val activity = main().get()
        click(activity, R.id.tv_again)
        assertNotNull(activity.findViewById<View>(R.id.tv_again))
        online(true)
        click(activity, R.id.tv_again)
        assertNull(activity.findViewById<View>(R.id.tv_again))
    }

    @Test
    fun networkCountsOnlyOverWifiCellularOrEthernet() {
        val activity = main().get()
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Each pass gives the active network a single transport. Wifi, cellular and ethernet count
        // and bluetooth does not; no active network at all also answers false.
        val transports = listOf(NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR,
            NetworkCapabilities.TRANSPORT_ETHERNET, NetworkCapabilities.TRANSPORT_BLUETOOTH)
        val answers = transports.map { transport ->
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addTransportType(transport)
            shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
            activity.isInternetAvailable(activity)
        }
        assertEquals(listOf(true, true, true, false), answers)
        online(false)
        assertFalse(activity.isInternetAvailable(activity))
    }

    @Test
    fun theHomePopAdIsAskedForOnlyWithAdsOnAndOutOfReview() {
        // Clears the log, relaunches with isShowPopAd "on" and reports whether showHomePopAd was
        // logged. Only ads on outside review should ask for it.
        fun asked(answer: Map<String, Any>): Boolean {
            ShadowLog.clear()
            server(answer, mapOf("isShowPopAd" to "on"))
            main()
            return ShadowLog.getLogsForTag("BFYAdMethod").any { it.msg == "showHomePopAd on" }
        }
        assertTrue(asked(mapOf("showAd" to true)))
        assertFalse(asked(mapOf("showAd" to true, "reviewState" to true)))
        assertFalse(asked(mapOf("showAd" to false)))
    }
}
