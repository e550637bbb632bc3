/*
 * Looks up a view's theme RelativeLayout through the weakly cached child-view lookup.
 */
package unnamed

import android.view.View
import android.widget.RelativeLayout

val View.themeLayout: RelativeLayout get() = getCachedView(ViewIds.theme)
