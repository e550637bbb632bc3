/*
 * Two validation hooks exposed to Java as static methods; both accept their waterfall and instance
 * arguments and return with no check or side effect.
 */
package unnamed

import com.ironsource.bp
import com.ironsource.tk
import com.ironsource.z

object InstanceValidator {
    @JvmStatic
    fun validateWaterfall(
        waterfallType: bp,
        waterfallInstances: List<*>,
        winnerInstance: z
    ) {
        // Intentionally empty.
    }

    @JvmStatic
     fun validateInstance(
        waterfallType: bp,
        instance: z,
        subProvider: String?,
        publisherDataHolder: tk
    ) {
        // Intentionally empty.
    }
}
