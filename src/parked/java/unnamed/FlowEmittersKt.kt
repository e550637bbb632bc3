/*
 * Extension helpers for Flow3 that wrap a flow with a start action or a completion action, plus
 * the shared runner that calls a completion action.
 */
package unnamed

/**
 * If the action throws an error other than cause, cause is passed to addSuppressedIfDifferent with
 * that error, and then the action's error is rethrown.
 */
internal suspend fun <T> invokeSafely(value: ValueSink<T>, action: suspend ValueSink<T>.(Throwable?) -> Unit, cause: Throwable?) {
    try {
        action(value, cause)
    } catch (e: Throwable) {
        if (cause != null && cause != e) {
            addSuppressedIfDifferent(e, cause)
        }
        throw e
    }
}

/** Throws the stored failure when this collector only exists to report one. */
fun ValueSink<*>.rethrowAbort() {
    if (this is ThrowingFlowCollector) {
        throw this.throwable
    }
}

fun <T> Flow3<T>.onCompletion(action: suspend ValueSink<T>.(Throwable?) -> Unit): Flow3<T> = OnCompletionFlow(this, action)

fun <T> Flow3<T>.onStart(action: suspend ValueSink<T>.() -> Unit): Flow3<T> = OnStartFlow(action, this)
