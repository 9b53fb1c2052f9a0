// Working replacement for the page-view library com.just.agentweb, which no registry serves: a plain
// android.webkit.WebView in the given parent.
package com.just.agentweb

import android.app.Activity
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

class AgentWeb private constructor(val webView: WebView) {
    val webLifeCycle = WebLifeCycle(webView)

    enum class SecurityType { STRICT_CHECK }

    /** Goes back in the page history; false when there is nothing to go back to. */
    fun back(): Boolean {
        if (!webView.canGoBack()) return false
        webView.goBack()
        return true
    }

    fun ready(): AgentWeb {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        return this
    }

    fun go(url: String?): AgentWeb {
        webView.loadUrl(url.orEmpty())
        return this
    }

    class WebLifeCycle(private val webView: WebView) {
        fun onPause() = webView.onPause()
        fun onResume() = webView.onResume()
        fun onDestroy() {
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
    }

    class AgentBuilder(private val activity: Activity) {
        private var parent: ViewGroup? = null
        private var layoutParams: ViewGroup.LayoutParams? = null
        private var chromeClient: android.webkit.WebChromeClient? = null
        private var errorLayoutId = 0
        private var errorClickId = -1
        private var interceptUnknownUrl = false
        private var permissionInterceptor: PermissionInterceptor? = null

        fun setAgentWebParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams) = apply {
            this.parent = parent
            this.layoutParams = layoutParams
        }

        /** The page draws its own progress; no indicator is added. */
        fun useDefaultIndicator() = this
        fun setWebChromeClient(client: android.webkit.WebChromeClient) = apply { chromeClient = client }

        /** [clickViewId] -1 makes the whole error layout reload the page. */
        fun setMainFrameErrorView(layoutId: Int, clickViewId: Int) = apply {
            errorLayoutId = layoutId
            errorClickId = clickViewId
        }

        /** Pages are checked by the WebView's own safe browsing. */
        fun setSecurityType(type: SecurityType) = this
        /**
         * The way is ignored and no other app is opened for a link, unlike AgentWeb, where ASK
         * asks the user before such a link is opened in another app.
         */
        fun setOpenOtherPageWays(ways: DefaultWebClient.OpenOtherPageWays) = this
        fun interceptUnkownUrl() = apply { interceptUnknownUrl = true }
        fun setPermissionInterceptor(interceptor: PermissionInterceptor) = apply { permissionInterceptor = interceptor }

        fun createAgentWeb(): AgentWeb {
            val webView = WebView(activity)
            val parent = parent!!
            parent.addView(webView, layoutParams)
            val errorView = if (errorLayoutId == 0) null else LayoutInflater.from(activity).inflate(errorLayoutId, parent, false)
            errorView?.let {
                it.visibility = View.GONE
                parent.addView(it, layoutParams)
                (if (errorClickId == -1) it else it.findViewById(errorClickId)).setOnClickListener { webView.reload() }
            }
            webView.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) =
                    interceptUnknownUrl && request.url.scheme != "http" && request.url.scheme != "https"

                override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                    errorView?.visibility = View.GONE
                    view.visibility = View.VISIBLE
                }

                override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                    if (!request.isForMainFrame || errorView == null) return
                    view.visibility = View.GONE
                    errorView.visibility = View.VISIBLE
                }
            }
            (chromeClient as? WebChromeClient)?.permissionInterceptor = permissionInterceptor
            webView.webChromeClient = chromeClient
            return AgentWeb(webView)
        }
    }

    companion object {
        fun with(activity: Activity) = AgentBuilder(activity)
        fun with(fragment: Fragment) = AgentBuilder(fragment.requireActivity())
    }
}
