package com.raldator.highschooltestbook

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebIconDatabase
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.raldator.highschooltestbook.application.App
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

/**
 * Runs the app as its manifest starts it, with the maker's server answer written by [server] and
 * every image and conversion served by a local HTTP server that records what it was asked.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppHost.ShadowWebIconDatabase::class])
abstract class AppHost {
    val app: App get() = RuntimeEnvironment.getApplication() as App
    val requests = CopyOnWriteArrayList<String>()
    lateinit var http: HttpServer
    private var network: NetworkInfo? = null
    val base get() = "http://127.0.0.1:${http.address.port}"

    @Before
    fun startHost() {
        // utilcode keeps the first test's application and preferences in statics.
        Utils.init(app)
        SPUtils.getInstance().clear(true)
        val image = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { exchange ->
            requests.add(exchange.requestURI.toString())
            exchange.sendResponseHeaders(200, image.size.toLong())
            exchange.responseBody.use { it.write(image) }
        }
        http.start()
        server()
    }

    @After
    fun stopHost() {
        http.stop(0)
        Glide.tearDown()
        App.banShowSplashAd = false
    }

    /** The tab config of MainActivity.getLocalJson's shape, with "home" at [homeAt] and local images. */
    fun config(homeAt: Int = 0): JSONObject {
        fun item(name: String) = JSONObject().put("name", name).put("img", "$base/$name.png").put("link", "$base/$name")
        val tabs = JSONArray()
        for (i in 0..2) tabs.put(
            item("tab$i").put("type", if (i == homeAt) "home" else "link")
                .put("normalImg", "$base/tab$i-normal.png").put("selectImg", "$base/tab$i-select.png")
        )
        return JSONObject().put("tabbar", tabs).put("banner", JSONArray().put(item("banner0")).put(item("banner1")))
            .put("itemFirst", JSONArray((0..4).map { item("item$it") })).put("itemSecond", item("second"))
    }

    /** Writes the maker's server answer: [answer] over ads off, and [params] over the local config. */
    fun server(answer: Map<String, Any> = emptyMap(), params: Map<String, String> = emptyMap(), homeAt: Int = 0) {
        val json = JSONObject(answer)
        json.put("params", JSONObject(mapOf("config" to config(homeAt).toString()) + params))
        File(app.filesDir, "bfy_server.json").writeText(json.toString())
    }

    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Runs the main looper until [done], for work that other threads hand back to it. */
    fun waitFor(done: () -> Boolean) {
        repeat(500) {
            idle()
            if (done()) return idle()
            Thread.sleep(10)
        }
        throw AssertionError("never happened")
    }

    fun <A : Activity> launch(type: Class<A>, intent: Intent? = null): ActivityController<A> =
        Robolectric.buildActivity(type, intent).setup()

    fun main(): ActivityController<MainActivity> =
        launch(MainActivity::class.java).also { waitFor { !it.get().isToggle } }

    val tabs = listOf(R.id.rbt_main_first, R.id.rbt_main_second, R.id.rbt_main_third, R.id.rbt_main_four)

    /** Taps a tab once the 300 ms window for fast taps, in wall-clock time, has passed. */
    fun MainActivity.tab(index: Int) {
        Thread.sleep(300)
        click(this, tabs[index])
        waitFor { !isToggle }
    }

    fun MainActivity.shown() = supportFragmentManager.fragments.single { it.isAdded && !it.isHidden }

    fun events(): List<String> = ShadowLog.getLogsForTag("adfwz").map { it.msg }

    fun toast(): List<String> = texts(ShadowToast.getLatestToast().view)

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun text(activity: Activity, id: Int): String? = activity.findViewById<TextView>(id)?.text?.toString()

    fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /** Taps the middle of the topmost shown [word] as a finger would: the view that takes the tap there gets it. */
    fun tapWord(activity: Activity, word: String): View {
        idle()
        val found = ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, word, View.FIND_VIEWS_WITH_TEXT) }
        val view = found.last { it.isShown }
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        tap(activity, at[0] + view.width / 2f, at[1] + view.height / 2f)
        return view
    }

    /** Taps the window at ([x], [y]) as a finger would. */
    fun tap(activity: Activity, x: Float, y: Float) {
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) activity.window.decorView
            .dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        idle()
    }

    fun online(on: Boolean) {
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (!on) network = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(if (on) network else null)
    }

    /** The texts of every visible view under [view]. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Robolectric has no WebView provider, which WebIconDatabase.getInstance asks for: a database that keeps no icons. */
    @Implements(WebIconDatabase::class)
    class ShadowWebIconDatabase {
        companion object {
            @JvmStatic
            @Implementation
            fun getInstance(): WebIconDatabase = object : WebIconDatabase() {
                override fun open(path: String?) {}
                override fun close() {}
                override fun removeAllIcons() {}
                override fun requestIconForPageUrl(url: String?, listener: IconListener?) {}
                override fun bulkRequestIconForPageUrl(resolver: android.content.ContentResolver?, where: String?, listener: IconListener?) {}
                override fun retainIconForPageUrl(url: String?) {}
                override fun releaseIconForPageUrl(url: String?) {}
            }
        }
    }
}
