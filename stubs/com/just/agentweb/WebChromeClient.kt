// Working replacement for the page-view library com.just.agentweb, which no registry serves: a plain
// android.webkit.WebView in the given parent.
package com.just.agentweb

import android.webkit.PermissionRequest

open class WebChromeClient : android.webkit.WebChromeClient() {
    internal var permissionInterceptor: PermissionInterceptor? = null

    /** A page's request is stopped where the interceptor says so. */
    override fun onPermissionRequest(request: PermissionRequest) {
        if (permissionInterceptor?.intercept(request.origin.toString(), request.resources, null) == true) request.deny()
        else super.onPermissionRequest(request)
    }
}
