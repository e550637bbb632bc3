package unnamed

import java.util.ServiceLoader

internal object MainDispatcherResolver {
    init {
        // The flag is read, but its value is not used
        systemFlag("kotlinx.coroutines.fast.service.loader", true)
    }

    /**
     * Resolved once, when the object is first used; resolve itself never throws.
     */
    val mainDispatcher: MainDispatcher = resolve()

    // Uses the provider with the highest priority, or a fallback dispatcher if none can be created
    private fun resolve(): MainDispatcher {
        return try {
            val providers = ServiceLoader.load(
                MainDispatcherSource::class.java,
                MainDispatcherSource::class.java.classLoader
            ).iterator().asSequence().toList()
            // The chosen provider receives the full list, itself included.
            providers.maxByOrNull { it.priority }?.resolveDispatcher(providers)
                ?: missingMainDispatcher()
        } catch (e: Throwable) {
            missingMainDispatcher(e)
        }
    }

}
