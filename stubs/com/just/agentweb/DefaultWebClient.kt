// Working replacement for the page-view library com.just.agentweb, which no registry serves: a plain
// android.webkit.WebView in the given parent.
package com.just.agentweb

class DefaultWebClient {
    /** How a link that another app handles is opened: ASK, the only way offered here, opens none. */
    enum class OpenOtherPageWays { ASK }
}
