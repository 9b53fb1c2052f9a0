/*
 * Builds three modal AnyLayer dialogs: a consent prompt with links to the agreements, a second
 * consent reminder, and a permission notice. Each one reports the chosen button to a
 * DialogClickCallback. None of them can be closed by touching outside or pressing back, so a
 * button is the only way out. The consent prompt's body is plain text joined with two
 * ClickableSpan pieces, which open the user agreement or the privacy policy at most once per 500
 * ms. Every dialog button gets a press-scale animation, and the companion object hands out one
 * shared, lazily created instance.
 */
package com.raldator.highschooltestbook.util

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.raldator.highschooltestbook.R
import com.raldator.highschooltestbook.base.BaseActivity
import com.raldator.zh.bafenyilib.BFYMethod
import com.raldator.zh.bafenyilib.util.Enum

import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.LayerManager

class TipDialogUtil {

    companion object {

        /**
         * Shared instance; setInstance can replace it or clear it with null, after which
         * getInstance builds a fresh one.
         */
        private var instance: TipDialogUtil? = null

        fun setInstance(instance: TipDialogUtil?) {
            this.instance = instance
        }

        /**
         * 默认获取单例
         */
        fun getInstance(): TipDialogUtil? {
            // Created only on first use, or again after the field was set to null.
            if (instance == null) {
                instance = TipDialogUtil()
            }
            return instance
        }

        /**
         * 保证项目所有地方使用同一个实例
         */
        @Synchronized
        fun get(): TipDialogUtil {
            // Holds the companion's lock while delegating; getInstance fills the field whenever it
            // is null and then returns it, which is what the !! relies on.
            return getInstance()!!
        }
    }

    fun showTipDialog(context: Context, dialogClickCallback: DialogClickCallback) {
        // Both buttons use onClickToDismiss, so either choice closes the dialog and reports onSure
        // for tvKnow or onCancel for tvRefuse.
        AnyLayer.with(context)
            .contentView(R.layout.dialog_warm_tip)
            .cancelableOnTouchOutside(false)
            .cancelableOnClickKeyBack(false)
            .backgroundColorInt(ContextCompat.getColor(context, R.color.color_4d000000))
            .onClickToDismiss(R.id.tvKnow) { _, _ ->
                dialogClickCallback.onSure()
            }.onClickToDismiss(R.id.tvRefuse) { _, _ ->
                dialogClickCallback.onCancel()
            }
            .bindData { layer: AnyLayer ->
                val spanBuilder = SpannableStringBuilder()
                // Pieces are appended in reading order, and the two span pieces keep their
                // ClickableSpan inside the builder. So only "《用户协议》" (position 1) and "《隐私政策》"
                // (position 2) react to taps.
                spanBuilder.append("为保证正常使用，需要获取部分权限 并同意相关")
                spanBuilder.append(setClickableSpan(context, "《用户协议》", 1))
                spanBuilder.append("和")
                spanBuilder.append(setClickableSpan(context, "《隐私政策》", 2))
                spanBuilder.append(
                    "。请您仔细阅读并充分理解相关条款，方便您了解自己的权利。"
                )
                val tvContent = layer.getView<TextView>(R.id.tvContent)
                // LinkMovementMethod routes taps to the ClickableSpans; without it the spans draw
                // underlined but do nothing. The transparent highlight hides the colour a tapped
                // span would otherwise flash.
                tvContent.movementMethod = LinkMovementMethod.getInstance()
                tvContent.highlightColor = Color.TRANSPARENT
                tvContent.text = spanBuilder
                val tvKnow = layer.getView<TextView>(R.id.tvKnow)
                val tvRefuse = layer.getView<TextView>(R.id.tvRefuse)
                addScaleTouch(tvRefuse)
                addScaleTouch(tvKnow)
            }.show()
    }

    fun showTipDialogAgain(context: Context, dialogClickCallback: DialogClickCallback) {
        // Unlike showTipDialog, tvRefuse is wired with onClick, not onClickToDismiss, so "退出软件"
        // calls onCancel while the layer stays on screen; only tvKnow closes it.
        AnyLayer.with(context)
            .contentView(R.layout.dialog_warm_tip)
            .cancelableOnTouchOutside(false)
            .cancelableOnClickKeyBack(false)
            .backgroundColorInt(ContextCompat.getColor(context, R.color.color_4d000000))
            .onClickToDismiss(R.id.tvKnow) { _, _ ->
                dialogClickCallback.onSure()
            }.onClick(R.id.tvRefuse){ _, _ ->
                dialogClickCallback.onCancel()
            }
            .bindData { layer: AnyLayer ->
                val tvContent = layer.getView<TextView>(R.id.tvContent)
                tvContent.movementMethod = LinkMovementMethod.getInstance()
                tvContent.highlightColor = Color.TRANSPARENT
                // Plain string with no spans, so the bracketed titles here cannot be tapped.
                tvContent.text =  "我们非常重视对您个人信息的保护，承诺严格按照《用户协议》和《隐私政策》保护及处理您的信息。如果您不同意该政策，很遗憾，我们将无法为您提供服务。"
                val tvKnow = layer.getView<TextView>(R.id.tvKnow)
                val tvRefuse = layer.getView<TextView>(R.id.tvRefuse)
                // Relabels the shared dialog_warm_tip buttons; ids and callbacks are unchanged, so
                // onSure still comes from tvKnow.
                tvKnow.text = "再次查看"
                tvRefuse.text = "退出软件"
                addScaleTouch(tvRefuse)
                addScaleTouch(tvKnow)
            }.show()
    }

    /**
     * 获取权限
     */
    fun showPermission(context: Context, dialogClickCallback: DialogClickCallback) {
        // Same modal setup and button wiring as showTipDialog, using the dialog_permission layout
        // and binding no text.
        AnyLayer.with(context)
            .contentView(R.layout.dialog_permission)
            .cancelableOnTouchOutside(false)
            .cancelableOnClickKeyBack(false)
            .backgroundColorInt(ContextCompat.getColor(context, R.color.color_4d000000))
            .onClickToDismiss(R.id.tvKnow) { _, _ ->
                dialogClickCallback.onSure()
            }.onClickToDismiss(R.id.tvRefuse) { _, _ ->
                dialogClickCallback.onCancel()
            }
            .bindData { layer: AnyLayer ->
                val tvKnow = layer.getView<TextView>(R.id.tvKnow)
                val tvRefuse = layer.getView<TextView>(R.id.tvRefuse)
                addScaleTouch(tvRefuse)
                addScaleTouch(tvKnow)
            }.show()
    }

    /**
     * In all three dialogs onSure fires for tvKnow and onCancel for tvRefuse.
     */
    interface DialogClickCallback {
        fun onSure()
        fun onCancel()
    }

    /**
     * 设置富文本部分文字点击事件
     * position 1:用户协议 2隐私政策
     */
    private fun setClickableSpan(
        context: Context,
        content: String, position: Int
    ): SpannableString {
        val spannableInfo = SpannableString(content)
        // The span covers the whole string, from 0 to its length; EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at either edge out of the link.
        spannableInfo.setSpan(
            SpannableClickable(context, ContextCompat.getColor(context, R.color.black), position),
            0,
            spannableInfo.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableInfo
    }

    /**
     * onClick casts the stored Context to BaseActivity, so the context given to showTipDialog must
     * be one.
     */
    private class SpannableClickable(
        private val context: Context,
        private val textColor: Int,
        private val position: Int
    ) : ClickableSpan() {

        // 系统回调，textPaint 相关属性可以在此更改
        override fun updateDrawState(textPaint: TextPaint) {
            // Calling super first keeps the default link styling, then the passed colour (black,
            // from setClickableSpan) replaces the link colour.
            super.updateDrawState(textPaint)
            textPaint.color = textColor
            // 显示下划线
            textPaint.isUnderlineText = true
            // Removes any shadow set on the TextView's paint so the link text draws without one.
            textPaint.clearShadowLayer()
        }

        /**
         * Time of the last accepted click for this span; starting at 0 lets the first click
         * through.
         */
        private var currentTime: Long = 0

        /**
         * 重写父类点击事件
         *
         * @param widget 点击的view
         */
        override fun onClick(widget: View) {
            // Taps within 500 ms of the last accepted one are ignored. For example, taps at 1000
            // and 1300 ms open the page once, and a tap at 1600 ms opens it again.
            if (System.currentTimeMillis() - currentTime < 500) {
                return
            }
            currentTime = System.currentTimeMillis()
            // Any position other than 1 falls through to the privacy policy.
            if (position == 1) {
                // 用户协议
                BFYMethod.openUrl(context as BaseActivity, Enum.UrlType.UrlTypeUserAgreement)
            } else {
                // 隐私政策
                BFYMethod.openUrl(context as BaseActivity, Enum.UrlType.UrlTypePrivacy)
            }
        }
    }

     /**
     * 增加按钮缩放动画
     */
    fun addScaleTouch(view: View) {
        view.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Shrinks to 90% over 50 ms on press; ACTION_UP restores full size over the
                    // same time.
                    v.animate().scaleX(0.9f).scaleY(0.9f).setDuration(50).start()
                }
                MotionEvent.ACTION_UP -> {
                    v.animate().scaleX(1f).scaleY(1f).setDuration(50).start()
                }
            }
            // Returning false leaves the event unconsumed, so the view's own click handling, and
            // the dialog callbacks wired through it, still run.
            false
        }
    }

}
