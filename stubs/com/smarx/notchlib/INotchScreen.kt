// Stand-in for the notch library com.smarx.notchlib, which no registry serves: notch facts come
// from the window's display cutout.
package com.smarx.notchlib

import android.graphics.Rect

interface INotchScreen {
    class NotchScreenInfo(val hasNotch: Boolean, val notchRects: List<Rect>)

    interface NotchScreenCallback {
        fun onResult(notchScreenInfo: NotchScreenInfo)
    }
}
