// Working replacement for the dialog-layer library per.goweii.anylayer, which no registry serves:
// the layer shows its layout over the current screen on its background colour.
package per.goweii.anylayer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class AnyLayer private constructor(private val activity: Activity) {
    private var contentViewId = 0
    private var cancelableOnTouchOutside = true
    private var cancelableOnClickKeyBack = true
    private var backgroundColor = Color.TRANSPARENT
    private var gravity = Gravity.CENTER
    private var animDuration = -1L
    private var contentAnim: LayerManager.IAnim? = null
    private val binders = ArrayList<LayerManager.IDataBinder>()
    private val clicks = ArrayList<Triple<Int, Boolean, LayerManager.OnLayerClickListener>>()
    private var dismissListener: LayerManager.OnLayerDismissListener? = null
    private var layer: FrameLayout? = null
    private var content: View? = null

    fun contentView(layoutId: Int) = apply { contentViewId = layoutId }
    fun cancelableOnTouchOutside(cancelable: Boolean) = apply { cancelableOnTouchOutside = cancelable }
    fun cancelableOnClickKeyBack(cancelable: Boolean) = apply { cancelableOnClickKeyBack = cancelable }
    fun backgroundColorInt(color: Int) = apply { backgroundColor = color }
    fun gravity(gravity: Int) = apply { this.gravity = gravity }
    fun defaultContentAnimDuration(duration: Long) = apply { animDuration = duration }
    fun contentAnim(anim: LayerManager.IAnim) = apply { contentAnim = anim }
    fun bindData(binder: LayerManager.IDataBinder) = apply { binders.add(binder) }
    fun onLayerDismissListener(listener: LayerManager.OnLayerDismissListener) = apply { dismissListener = listener }
    fun onClick(viewId: Int, listener: LayerManager.OnLayerClickListener) = apply { clicks.add(Triple(viewId, false, listener)) }

    /** The layer closes, then the listener is called. */
    fun onClickToDismiss(viewId: Int, listener: LayerManager.OnLayerClickListener) =
        apply { clicks.add(Triple(viewId, true, listener)) }

    fun show() {
        val frame = FrameLayout(activity)
        frame.setBackgroundColor(backgroundColor)
        frame.isFocusableInTouchMode = true
        frame.setOnClickListener { if (cancelableOnTouchOutside) dismiss() }
        frame.setOnKeyListener { _, keyCode, event ->
            if (keyCode != KeyEvent.KEYCODE_BACK) return@setOnKeyListener false
            if (cancelableOnClickKeyBack && event.action == KeyEvent.ACTION_UP) dismiss()
            true
        }
        val view = LayoutInflater.from(activity).inflate(contentViewId, frame, false)
        view.isClickable = true
        frame.addView(view, FrameLayout.LayoutParams(view.layoutParams).also { it.gravity = gravity })
        activity.findViewById<ViewGroup>(android.R.id.content).addView(frame, ViewGroup.LayoutParams(-1, -1))
        layer = frame
        content = view
        frame.requestFocus()
        for ((viewId, dismissFirst, listener) in clicks) {
            getView<View>(viewId).setOnClickListener {
                if (dismissFirst) dismiss()
                listener.onClick(this, it)
            }
        }
        binders.forEach { it.bind(this) }
        contentAnim?.inAnim(view)?.let { animate(it).start() }
    }

    fun dismiss() {
        val frame = layer ?: return
        layer = null
        dismissListener?.onDismissing(this)
        fun remove() {
            (frame.parent as? ViewGroup)?.removeView(frame)
            dismissListener?.onDismissed(this)
        }
        val anim = contentAnim?.outAnim(content!!) ?: return remove()
        animate(anim).addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) = remove()
        })
        anim.start()
    }

    private fun animate(anim: Animator) = anim.apply { if (animDuration >= 0) duration = animDuration }

    fun <V : View> getView(viewId: Int): V = content!!.findViewById(viewId)

    companion object {
        fun with(context: Context) = AnyLayer(context as Activity)
    }
}
