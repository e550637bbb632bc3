package unnamed

import kotlin.coroutines.Continuation

public enum class StartMode {
    /**
     * Starts the coroutine in a cancellable way.
     */
    DEFAULT,
    /**
     * Coroutine is not started here; it has to be started explicitly later.
     */
    LAZY,
    /**
     * Starts the coroutine without a cancellation check.
     */
    ATOMIC,
    /**
     * Starts the coroutine without dispatching it.
     */
    UNDISPATCHED;

    /**
     * Starts [block] according to this mode.
     *
     * @param completion will be resumed once block is complete
     */
    public operator fun <T> invoke(block: suspend () -> T, completion: Continuation<T>) {
        // The when is exhaustive over the four constants, so adding a mode forces a branch here
        // and in the receiver overload.
        when (this) {
            DEFAULT -> block.startCoroutineCancellable(completion)
            ATOMIC -> block.startCoroutine(completion)
            UNDISPATCHED ->
                block.startCoroutineUndispatched(completion)
            // LAZY starts nothing; the caller must start the coroutine itself later, which isLazy
            // reports.
            LAZY -> {}
        }

    }

    /**
     * Returns `true` when the coroutine needs to be explicitly started.
     */
    public val isLazy: Boolean get() = this == LAZY

    /**
     * Starts [block] with [receiver] according to this mode.
     *
     * @param receiver that is passed to [block] when invoked.
     * @param completion will be resumed once block is complete
     */
    public operator fun <R, T> invoke(block: suspend R.() -> T, receiver: R, completion: Continuation<T>) {
        // Same dispatch as the overload above, with receiver passed to block.
        when (this) {
            DEFAULT -> block.startCoroutineCancellable(receiver, completion)
            ATOMIC -> block.startCoroutine(receiver, completion)
            UNDISPATCHED ->
                block.startCoroutineUndispatched(receiver, completion)
            LAZY -> {}
        }

    }
}
