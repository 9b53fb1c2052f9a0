/*
 * Builds and shows the app-update dialog with AnyLayer: dialog_update is centred over a
 * translucent backdrop and fades in and out. The is_force flag decides whether the user can get
 * out of it. When it is true, outside touches are not cancelable, the close icon and its label are
 * hidden, and neither the close icon's handler nor the update button dismisses the layer. The back
 * key cannot cancel it in either mode, and every tap on the update button calls
 * BFYMethod.updateApk with the given activity.
 */
package com.raldator.highschooltestbook.application

import android.animation.Animator
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.raldator.highschooltestbook.R
import com.raldator.highschooltestbook.base.BaseActivity
import com.raldator.zh.bafenyilib.BFYMethod

import per.goweii.anylayer.AnimHelper
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.LayerManager

class DialogUtil {
    companion object{
        /**
         * is_force true means the dialog is mandatory; false lets the user dismiss it.
         */
        fun set_update(activity: BaseActivity, is_force:Boolean){
            AnyLayer.with(activity)
                .contentView(R.layout.dialog_update)
                .cancelableOnTouchOutside(!is_force)
                .cancelableOnClickKeyBack(false)
                .backgroundColorInt(ContextCompat.getColor(activity, R.color.color_4d000000))
                .gravity(Gravity.CENTER)
                .defaultContentAnimDuration(1000)
                .contentAnim(object : LayerManager.IAnim {
                    override fun inAnim(target: View): Animator {
                        return AnimHelper.createAlphaInAnim(target)
                    }
                    override fun outAnim(target: View): Animator {
                        return AnimHelper.createAlphaOutAnim(target)
                    }
                })
                .bindData(object : LayerManager.IDataBinder {
                    override fun bind(anyLayer: AnyLayer) {
                        val iv_cancle = anyLayer.getView<ImageView>(R.id.iv_cancle)
                        if (is_force) {
                            // INVISIBLE rather than GONE keeps the icon's space, so the layout
                            // does not shift between the two modes.
                            iv_cancle.visibility = View.INVISIBLE
                        } else {
                            iv_cancle.visibility = View.VISIBLE
                        }
                        // The tv_cancle label copies the icon's visibility, so both are shown or
                        // hidden together.
                        anyLayer.getView<View>(R.id.tv_cancle).visibility = iv_cancle.visibility
                    }
                })
                .onClick(R.id.iv_cancle, object : LayerManager.OnLayerClickListener {
                    override fun onClick(layer: AnyLayer, v: View) {
                        // In forced mode this handler leaves the layer up.
                        if (!is_force) layer.dismiss()
                    }
                })
                .onClick(R.id.btn_update, object : LayerManager.OnLayerClickListener {
                    override fun onClick(layer: AnyLayer, v: View) {
                        // In optional mode the dialog closes before the update starts. In forced
                        // mode it stays up while updateApk runs.
                        if (!is_force) layer.dismiss()
                        BFYMethod.updateApk(activity)
                    }
                })
                .show()
        }
    }
}
