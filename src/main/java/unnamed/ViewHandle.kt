/*
 * Contract for an object holding a View and its Size, with load and dispose calls.
 */
package unnamed

import android.util.Size
import android.view.View

interface ViewHandle {
  val view: View
  val size: Size

  fun load(): Unit

  fun dispose(): Unit
}
