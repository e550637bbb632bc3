package unnamed

import com.ironsource.xe
import com.ironsource.ye

/**
 * Stateless; both arguments are accepted and neither is read.
 */
object EventHandlerUtils {
    // Intentionally performs no work.
    fun requireHandler(source: xe?, handler: ye) {
    }
}
