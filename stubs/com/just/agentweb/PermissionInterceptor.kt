// Working replacement for the page-view library com.just.agentweb, which no registry serves: a plain
// android.webkit.WebView in the given parent.
package com.just.agentweb

interface PermissionInterceptor {
    /** True stops a page's request for [permissions]. */
    fun intercept(url: String?, permissions: Array<out String>?, action: String?): Boolean
}
