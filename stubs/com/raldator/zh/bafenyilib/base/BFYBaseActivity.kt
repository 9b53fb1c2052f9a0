// Stand-in for the maker's SDK (com.raldator.zh.bafenyilib), which no registry serves. Its server
// can't be had: what it would answer is read from files/bfy_server.json in the app's files folder,
// which a run fills (README.md says how).
package com.raldator.zh.bafenyilib.base

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

abstract class BFYBaseActivity : FragmentActivity() {
    val swipeBackLayout = SwipeBackLayout()

    protected abstract fun getBaseLayout(): Int
    protected abstract fun onPrepareCreate()
    protected abstract fun initBaseView(savedInstanceState: Bundle?)
    protected abstract fun initAnylayerShow()

    override fun onCreate(savedInstanceState: Bundle?) {
        onPrepareCreate()
        super.onCreate(savedInstanceState)
        setContentView(getBaseLayout())
        initBaseView(savedInstanceState)
        initAnylayerShow()
    }

    fun setSwipeBackEnable(enable: Boolean) = swipeBackLayout.setEnableGesture(enable)
}
