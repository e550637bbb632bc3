/*
 * Handles failure to create the Main coroutine dispatcher: tryCreateDispatcher wraps the factory
 * call and hands any throwable to createMissingDispatcher, which rethrows that cause or, without
 * one, throws IllegalStateException. isMissing reports whether immediate is the placeholder type.
 */
package unnamed

fun createMissingDispatcher(cause: Throwable? = null, errorHint: String? = null): MissingMainDispatcher {
  if (cause != null) throw cause
  missingMainDispatcher()
}

fun MainDispatcher.isMissing(): Boolean = immediate is MissingMainDispatcher

fun missingMainDispatcher(): Nothing =
  throw IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'")

fun DispatcherFactory.tryCreateDispatcher(factories: List<DispatcherFactory>): MainDispatcher = try {
  createDispatcher(factories)
} catch (cause: Throwable) {
  createMissingDispatcher(cause, hintOnError())
}
