/*
 * Fragment counterpart of BaseActivity: subclasses give a layout id and initView, and initBaseView
 * calls initView directly with no window setup. setStatusHeight sizes a view to the notch height
 * the same way, but acts through the hosting activity.
 */
package com.raldator.highschooltestbook.base

import android.os.Bundle
import android.view.View

import com.raldator.zh.bafenyilib.base.BFYBaseFragment
import com.smarx.notchlib.INotchScreen
import com.smarx.notchlib.NotchScreenManager

abstract class BaseFragment : BFYBaseFragment() {
    protected val TAG = "weibo"
    protected abstract fun getLayoutId(): Int
    override fun getBaseLayoutId() = getLayoutId()

    override fun initBaseView(savedInstanceState: Bundle?) {
        initView(savedInstanceState)
    }

    protected abstract fun initView(savedInstanceState: Bundle?)

    /**
     * 有刘海时将view的高度设为刘海的高度
     */
    protected fun setStatusHeight(view: View) {
        // requireActivity throws IllegalStateException when the fragment is not attached, so call
        // this only while it is attached.
        NotchScreenManager.getInstance().setDisplayInNotch(requireActivity())
        NotchScreenManager.getInstance()
            .getNotchInfo(requireActivity(), object : INotchScreen.NotchScreenCallback {
                override fun onResult(notchScreenInfo: INotchScreen.NotchScreenInfo) {
                    if (notchScreenInfo.hasNotch) {
                        if (notchScreenInfo.notchRects.size > 0) {
                            val recParams = view.layoutParams
                            // The height is the first cutout's bottom edge in pixels; without a
                            // notch or rectangles the view is left as is.
                            recParams.height = notchScreenInfo.notchRects[0].bottom
                            view.layoutParams = recParams
                        }
                    }
                }
            })
    }
}
