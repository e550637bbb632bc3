/*
 * Requires a DeclarationScope to carry the invalid-module notifier attribute, throwing
 * InvalidModuleException when it is absent, otherwise passing the scope to it.
 */
package unnamed

import kotlin.reflect.jvm.internal.impl.descriptors.InvalidModuleException

val invalidModuleNotifierKey = NamedKey<SelectionListener>(name = "InvalidModuleNotifier")

fun DeclarationScope.ensureValidModule() {
    val moduleNotifier = getAttribute(invalidModuleNotifierKey)

    if (moduleNotifier == null) {
        throw InvalidModuleException("Accessing invalid module descriptor $this")
    }

    moduleNotifier.onItemSelected(this)
}
