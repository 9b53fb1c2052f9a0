// Working replacement for the dialog-layer library per.goweii.anylayer, which no registry serves:
// the layer shows its layout over the current screen on its background colour.
package per.goweii.anylayer

import android.animation.Animator
import android.view.View

class LayerManager {
    interface IAnim {
        fun inAnim(target: View): Animator
        fun outAnim(target: View): Animator
    }

    fun interface IDataBinder {
        fun bind(layer: AnyLayer)
    }

    fun interface OnLayerClickListener {
        fun onClick(layer: AnyLayer, v: View)
    }

    interface OnLayerDismissListener {
        fun onDismissing(layer: AnyLayer)
        fun onDismissed(layer: AnyLayer)
    }
}
