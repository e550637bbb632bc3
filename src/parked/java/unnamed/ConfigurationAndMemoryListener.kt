/*
 * Forwards Android component callbacks to two lambdas. A configuration change becomes an
 * orientation report with the values from before and after the collector takes the new
 * orientation. Memory warnings become a low-memory flag plus the trim level.
 */
package unnamed

import android.content.ComponentCallbacks2
import android.content.res.Configuration
import com.bugsnag.android.DeviceDataCollector

class ConfigurationAndMemoryListener(
    private val deviceDataCollector: DeviceDataCollector,
    private val orientationCallback: ((old: String, new: String) -> Unit),
    private val memoryCallback: ((isLowMemory: Boolean, memoryLevel: Int?) -> Unit)
) : ComponentCallbacks2 {
    override fun onConfigurationChanged(newConfig: Configuration) {
        // This is read before w receives the new orientation, so the callback gets the value from
        // before the change.
        val oldOrientation = deviceDataCollector.n()
        // The callback fires only when w returns true for the new orientation value.
        if (deviceDataCollector.w(newConfig.orientation)) {
            val newOrientation = deviceDataCollector.n()
            orientationCallback.invoke(oldOrientation, newOrientation)
        }
    }

    override fun onLowMemory() {
        memoryCallback.invoke(true, null)
    }

    override fun onTrimMemory(level: Int) {
        // Only levels at or above TRIM_MEMORY_COMPLETE count as low memory. onLowMemory passes
        // null because it has no level.
        memoryCallback.invoke(level >= TRIM_MEMORY_COMPLETE, level)
    }
}
