/*
 * A host shows one Step at a time. Each Step pairs view IDs with a popover's string resources and
 * its click and cancel callbacks.
 */
package unnamed

import androidx.annotation.IdRes
import androidx.annotation.StringRes

interface StepHost {
  fun show(step: Step)

  data class Step(
    val tag: String,
    @IdRes val isolatedViews: List<Int>,
    val popover: Popover,
    val onClick: () -> Unit,
    val onCancel: () -> Unit) {
    // A Step with no view IDs throws IllegalArgumentException.
    init {
      require(isolatedViews.isNotEmpty())
    }
  }

  data class Popover(@StringRes val title: Int, @StringRes val body: Int)
}
