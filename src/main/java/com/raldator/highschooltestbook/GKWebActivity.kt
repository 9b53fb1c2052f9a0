/*
 * Shows a web page inside the app with the AgentWeb library. The page address and header title
 * come from the "url" and "title" string extras of the starting intent. initView builds the
 * AgentWeb instance into the ll_web container and loads the page. The pause, resume and destroy
 * callbacks pass each lifecycle step on to that instance, and they rely on initView having already
 * run.
 */
package com.raldator.highschooltestbook

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.ConsoleMessage
import android.webkit.WebIconDatabase
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.raldator.highschooltestbook.base.BaseActivity
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.PermissionInterceptor
import com.just.agentweb.WebChromeClient

class GKWebActivity : BaseActivity() {

    override val layout: Int
        get() = R.layout.activity_gk_web

    /**
     * Stays null until initView runs. The lifecycle overrides below dereference it with !!, so
     * they throw if the activity pauses or is destroyed before initView has assigned it.
     */
    var mAgentWeb: AgentWeb? = null
    override fun initView(savedInstanceState: Bundle?) {
        setStatusHeight(findViewById<ImageView>(R.id.iv_notch))
        val tvTitle = findViewById<TextView>(R.id.tv_web_title)
        // getStringExtra returns null when the starting intent has no "title" extra, which leaves
        // the header blank.
        tvTitle.text = intent.getStringExtra("title")
        // Opens the favicon database in the app-private "icons" directory, so page icons can be
        // cached before any page loads.
        WebIconDatabase.getInstance().open(getDir("icons", Context.MODE_PRIVATE).path)
        // The web view fills ll_web.
        mAgentWeb = AgentWeb.with(this)//传入Activity
            .setAgentWebParent(findViewById<LinearLayout>(R.id.ll_web),
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb的父控件
            .useDefaultIndicator()// 使用默认进度条
            .setWebChromeClient(mWebChromeClient)
            .setMainFrameErrorView(R.layout.layout_web_error, -1)
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
            .interceptUnkownUrl() //拦截找不到相关页面的Scheme
            .setPermissionInterceptor(object : PermissionInterceptor {
                // Returns true for every URL, permission set and action. AgentWeb decides what a
                // true result means for the permission request.
                override fun intercept(url: String?, permissions: Array<out String>?, action: String?): Boolean {
                    return true

                }
            })//权限拦截
            .createAgentWeb()//创建AgentWeb
            .ready()//设置 WebSettings
            .go(intent.getStringExtra("url"))  //WebView载入该url地址的页面并显示。
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    /**
     * Property initializers run when the activity is constructed, so this client already exists
     * when initView passes it to the builder, even though it is declared later. Each override only
     * calls super, so it behaves like the base WebChromeClient.
     */
    private val mWebChromeClient: WebChromeClient = object : WebChromeClient() {

        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            return super.onConsoleMessage(consoleMessage)
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
        }

        override fun onReceivedIcon(view: WebView, icon: Bitmap) {
            super.onReceivedIcon(view, icon)
        }

    }

    /**
     * Each lifecycle method forwards to the web view first and then calls super.
     */
    override fun onPause() {
        mAgentWeb!!.webLifeCycle.onPause()
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb!!.webLifeCycle.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        mAgentWeb!!.webLifeCycle.onDestroy()
        super.onDestroy()
    }

}
