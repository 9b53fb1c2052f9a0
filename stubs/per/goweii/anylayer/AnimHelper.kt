// Working replacement for the dialog-layer library per.goweii.anylayer, which no registry serves:
// the layer shows its layout over the current screen on its background colour.
package per.goweii.anylayer

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View

object AnimHelper {
    fun createAlphaInAnim(target: View): Animator = ObjectAnimator.ofFloat(target, View.ALPHA, 0f, 1f)

    fun createAlphaOutAnim(target: View): Animator = ObjectAnimator.ofFloat(target, View.ALPHA, target.alpha, 0f)
}
