// Stand-in for the notch library com.smarx.notchlib, which no registry serves: notch facts come
// from the window's display cutout.
package com.smarx.notchlib

import android.app.Activity
import android.os.Build
import android.view.WindowManager

class NotchScreenManager private constructor() {
    /** Lets the content reach into the notch area on the short edges. */
    fun setDisplayInNotch(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        val attributes = activity.window.attributes
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        activity.window.attributes = attributes
    }

    /** Answers once the window is laid out, when its insets are known. */
    fun getNotchInfo(activity: Activity, callback: INotchScreen.NotchScreenCallback) {
        val decorView = activity.window.decorView
        decorView.post {
            val rects = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                decorView.rootWindowInsets?.displayCutout?.boundingRects.orEmpty() else emptyList()
            callback.onResult(INotchScreen.NotchScreenInfo(rects.isNotEmpty(), rects))
        }
    }

    companion object {
        private val instance = NotchScreenManager()

        fun getInstance() = instance
    }
}
