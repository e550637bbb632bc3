package unnamed

/** Closes this resource; an exception from closing is added to [cause] as suppressed. */
public fun AutoCloseable?.closeFinally(cause: Throwable?): Unit = when {
    this == null -> {}
    // Without a cause, an exception from close propagates. With a cause, a close failure is
    // attached as suppressed, so the original exception is the one that surfaces.
    cause == null -> close()
    else ->
        try {
            close()
        } catch (closeException: Throwable) {
            cause.addSuppressed(closeException)
        }
}
