/*
 * Calls Throwable.addSuppressed through reflection, so the call is skipped where the method is
 * absent, and supplies a RandomProvider through an overridable method.
 */
package unnamed

import java.lang.reflect.Method
import kotlin.random.Random

open class SuppressionHelper {

    object SuppressionMethods {
        @JvmField
        val addSuppressedMethod: Method?
        @JvmField
        val getSuppressedMethod: Method?

        init {
            // Find addSuppressed/getSuppressed, if available.
            val methods = Throwable::class.java.methods
            // Looked up once, when SuppressionMethods is initialized; it stays null if there is no
            // addSuppressed that takes a single Throwable.
            addSuppressedMethod = methods.
                    firstOrNull { it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java }
            getSuppressedMethod = methods.
                    firstOrNull { it.name == "getSuppressed" }
        }
    }

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Adds exception as suppressed on cause, and does nothing when the method was not found.
        SuppressionMethods.addSuppressedMethod?.invoke(cause, exception)
    }


    open fun createAdapter(): Random = RandomProvider()
}
