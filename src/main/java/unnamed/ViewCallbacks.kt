/*
 * Shared lambdas for bind and selection callbacks that ignore every argument.
 */
package unnamed

import android.view.View

// No-op view callbacks
val noOpBindCallback: (Any, View, Int) -> Unit = { _, _, _ -> }
val noOpSelectionCallback: (Any, View, Boolean, Int) -> Unit = { _, _, _, _ -> }
