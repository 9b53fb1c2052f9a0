// Stand-in for the maker's SDK (com.raldator.zh.bafenyilib), which no registry serves. Its server
// can't be had: what it would answer is read from files/bfy_server.json in the app's files folder,
// which a run fills (README.md says how).
// This stands in for the swipe-back layout its base activity offers; the app switches it off everywhere.
package com.raldator.zh.bafenyilib.base

class SwipeBackLayout {
    var isGestureEnabled = true
        private set

    fun setEnableGesture(enable: Boolean) {
        isGestureEnabled = enable
    }
}
