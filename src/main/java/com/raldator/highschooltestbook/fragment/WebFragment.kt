/*
 * Shows one AgentWeb page inside the ll_web container, with a title supplied by the caller.
 * initView reads url and title only once, so setUrl and setTitle must be called before the view is
 * created. initView creates mAgentWeb; after that, the fragment's pause, resume and destroy
 * callbacks are passed on to its web lifecycle, and backToFirstPage steps back through its
 * history.
 */
package com.raldator.highschooltestbook.fragment

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.ConsoleMessage
import android.webkit.WebIconDatabase
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.raldator.highschooltestbook.R
import com.raldator.highschooltestbook.base.BaseFragment
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.PermissionInterceptor
import com.just.agentweb.WebChromeClient

class WebFragment : BaseFragment() {
    private var url = ""
    private var title = ""
    /**
     * Calling these after initView has run changes neither the loaded page nor the title already
     * shown.
     */
    fun setUrl(url: String) { this.url = url }
    fun setTitle(title: String) { this.title = title }
    override fun getLayoutId(): Int {
        return R.layout.fragment_first
    }

    /**
     * This stays null until initView runs; onPause, onResume and onDestroyView use !! on it, so
     * they depend on initView having finished first.
     */
    var mAgentWeb: AgentWeb? = null

    override fun initView(savedInstanceState: Bundle?) {
        val ivNotch = requireView().findViewById<ImageView>(R.id.iv_notch)
        setStatusHeight(ivNotch)

        val tvTitle = requireView().findViewById<TextView>(R.id.tv_web_title)
        tvTitle.text = title
        // The icon database lives in the app's private "icons" directory, which getDir creates if
        // it is missing.
        WebIconDatabase.getInstance().open(requireActivity().getDir("icons", Context.MODE_PRIVATE).path)//设置图标数据库路径
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(
                requireView().findViewById<LinearLayout>(R.id.ll_web),
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            ) // 传入AgentWeb的父控件。如果父控件为 RelativeLayout ， 那么第二参数需要传入RelativeLayout.LayoutParams ,第一个参数和第二个参数应该对应。
            .useDefaultIndicator() // 使用默认进度条
            .setWebChromeClient(mWebChromeClient) //设置WebChromeClient
            .setMainFrameErrorView(R.layout.layout_web_error, -1)
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
            .interceptUnkownUrl() //拦截找不到相关页面的Url
            .setPermissionInterceptor(object : PermissionInterceptor {

                override fun intercept(
                    url: String?,
                    permissions: Array<out String>?,
                    action: String?
                ): Boolean {
                    return true
                }
            })
            .createAgentWeb() //创建AgentWeb
            .ready() //设置 WebSettings
            .go(url) //开始加载
    }


    /**
     * This is set when the fragment is constructed, before initView runs, so it is non-null when
     * it is passed to setWebChromeClient; every override just calls the superclass.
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


    fun backToFirstPage() {
        if (mAgentWeb == null) {
            return
        }

        // The range 0..100 is inclusive, so the loop takes at most 101 back steps; it stops as
        // soon as back() returns false.
        for (i in 0..100) {
            if (!mAgentWeb!!.back()) {
                return
            }
        }
    }

    override fun onPause() {
        mAgentWeb!!.webLifeCycle.onPause()
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb!!.webLifeCycle.onResume()
        super.onResume()
    }

    override fun onDestroyView() {
        // The web content is destroyed before the superclass tears down the fragment's view.
        mAgentWeb!!.webLifeCycle.onDestroy()
        super.onDestroyView()
    }
}
