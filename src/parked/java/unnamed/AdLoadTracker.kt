/*
 * Provides a static ad-load hook that accepts its arguments and does nothing.
 */
package unnamed

import com.ironsource.vj
import com.ironsource.x0

object AdLoadTracker {
    @JvmStatic
    fun trackAdLoad(adLoader: x0?, adInstance: vj, loadParams: Map<*, *>) {
        // Intentionally a no-op.
    }
}
