/*
 * Walks the screens reached from MainActivity and the standalone pages: the home grid, banner and
 * picture, web tabs, GKWebActivity, the attention and contact pages, and the My tab. Taps are read
 * back through nextStarted. opened() turns a started intent into the class, title and url that
 * GKWebActivity receives, and web() builds the triple each config item should produce from its own
 * name and link.
 */
package com.raldator.highschooltestbook

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.ms.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ScreensTest : AppHost() {
    private fun opened(activity: Activity): List<String?> =
        nextStarted(activity)!!.let { listOf(it.component?.className, it.getStringExtra("title"), it.getStringExtra("url")) }

    private fun web(name: String) = listOf(GKWebActivity::class.java.name, name, "$base/$name")

    /**
     * A page's WebView is the first child of its ll_web container.
     */
    private fun page(view: View) = view.findViewById<ViewGroup>(R.id.ll_web).getChildAt(0) as WebView

    @Test
    fun homeShowsTheGridTheBannerAndThePicture() {
        val activity = main().get()
        val home = activity.shown().requireView()
        val list = home.findViewById<RecyclerView>(R.id.rv_list)
        // The five itemFirst entries fill a four-column grid. waitFor idles the looper until
        // position 2 has a view holder to click.
        assertEquals(5, list.adapter!!.itemCount)
        assertEquals(4, (list.layoutManager as GridLayoutManager).spanCount)
        waitFor { list.findViewHolderForAdapterPosition(2) != null }
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(web("item2"), opened(activity))

        val banner = home.findViewById<Banner>(R.id.banneView)
        val picture = home.findViewById<ImageView>(R.id.iv_item)
        waitFor { banner.childCount == 2 && picture.drawable != null }
        // Banner and picture take the screen width less 32 dp and keep the 40×20 shape of
        // AppHost's image. For example, a 1080 px width with 32 dp at 96 px gives (1080 − 96) / 40
        // × 20 = 492 px.
        val height = ((ScreenUtils.getAppScreenWidth() - SizeUtils.dp2px(32f)).toDouble() / 40 * 20).toInt()
        assertEquals(listOf(height, height), listOf(banner.layoutParams.height, picture.layoutParams.height))
        // The banner holds both pages as children and shows only the current one. After 3 s it has
        // turned to the second page, which opens banner1.
        assertEquals(listOf(View.VISIBLE, View.GONE), (0..1).map { banner.getChildAt(it).visibility })
        idle(3000)
        assertEquals(listOf(View.GONE, View.VISIBLE), (0..1).map { banner.getChildAt(it).visibility })
        banner.getChildAt(1).performClick()
        assertEquals(web("banner1"), opened(activity))
        picture.performClick()
        assertEquals(web("second"), opened(activity))
        assertEquals("", text(activity, R.id.tv_countdown))
    }

    @Test
    fun aWebTabShowsItsTitleAndLoadsItsLink() {
        val activity = main().get()
        // With home at index 0, tab 2 is a link tab: its WebFragment shows the config name as its
        // title and loads the config link.
        activity.tab(2)
        val view = activity.shown().requireView()
        assertEquals("tab2", view.findViewById<TextView>(R.id.tv_web_title).text)
        assertEquals("$base/tab2", shadowOf(page(view)).lastLoadedUrl)
    }

    @Test
    fun aWebPageShowsItsTitleAndUrlAndClosesOnBack() {
        // GKWebActivity takes its title and url from the extras. 返回 is tapped where a finger would
        // land, so whichever view takes that touch must finish the activity.
        val intent = Intent(app, GKWebActivity::class.java).putExtra("title", "page").putExtra("url", "$base/page")
        val activity = launch(GKWebActivity::class.java, intent).get()
        assertEquals("page", text(activity, R.id.tv_web_title))
        assertEquals("$base/page", shadowOf(page(activity.window.decorView)).lastLoadedUrl)
        tapWord(activity, "返回")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun attentionAndContactUsCloseOnTheirIcon() {
        // Both pages must close the same way, from a real tap on their 返回 word.
        for (type in listOf(AttentionActivity::class.java, ContactUsActivity::class.java)) {
            val activity = launch(type).get()
            tapWord(activity, "返回")
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun myTabShowsTheVersionAndOpensItsPages() {
        // PrivacyPolicy "2" comes from the server. The red dots on the My tab and on the main bar
        // show at first. After the four pages are opened, "2" is stored as PrivacyPolicy, and the
        // next resume hides both dots.
        server(mapOf("userAgreementUrl" to "$base/agreement", "privacyUrl" to "$base/privacy"), mapOf("PrivacyPolicy" to "2"))
        val controller = main()
        val activity = controller.get()
        activity.tab(3)
        val my = activity.shown().requireView()
        // The version label shows the app version, then BuildConfig.relyVersion after the slash;
        // both are 1.0.0 here.
        assertEquals(listOf("高考志愿指南", "版本 1.0.0/1.0.0"), listOf(R.id.text_view_app_name, R.id.tvVersionCode).map { text(activity, it) })
        val dots = listOf(my.findViewById<View>(R.id.iv_fragment_red), activity.findViewById(R.id.iv_red))
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), dots.map { it.visibility })

        // Without a newer latestVersion, the update entry only toasts. Contact and attention start
        // activities, while agreement and privacy open the server's URLs as intent data.
        click(activity, R.id.push_update)
        assertEquals(listOf("已是最新版本"), toast())
        val pages = listOf(R.id.push_contact, R.id.push_attention, R.id.push_termsofuse, R.id.push_privacy).map {
            click(activity, it)
            nextStarted(activity)!!.let { intent -> intent.component?.className ?: intent.dataString }
        }
        assertEquals(listOf(ContactUsActivity::class.java.name, AttentionActivity::class.java.name, "$base/agreement", "$base/privacy"), pages)
        assertEquals("2", SPUtils.getInstance().getString("PrivacyPolicy"))
        controller.pause().resume()
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE), dots.map { it.visibility })
    }

    @Test
    fun myTabOffersANewerVersion() {
        // 1.1 is newer, so the update entry opens a dialog. Tapping its 关闭 word detaches the
        // dialog's views within a second.
        server(mapOf("latestVersion" to "1.1"))
        val activity = main().get()
        activity.tab(3)
        click(activity, R.id.push_update)
        val word = tapWord(activity, "关闭")
        idle(1000)
        assertFalse(word.isAttachedToWindow)
    }
}
