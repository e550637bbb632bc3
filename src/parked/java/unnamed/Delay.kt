/*
 * Chooses once, at class load, which FrameSource serves as Delay. It is the main dispatcher only
 * when the flag is set, a main dispatcher is present and it implements FrameSource; otherwise it
 * is FallbackDelay.
 */
package unnamed

internal val useMainDelay = parseBooleanFlag("kotlinx.coroutines.main.delay", false)

internal val Delay: FrameSource = createDelay()

private fun createDelay(): FrameSource {
    if (!useMainDelay) return FallbackDelay
    val mainDispatcher = CoroutineDispatchers.main
    return if (isMainDispatcherMissing(mainDispatcher)) FallbackDelay else
        mainDispatcher as? FrameSource ?: FallbackDelay
}
