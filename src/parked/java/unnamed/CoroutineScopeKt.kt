/*
 * Builds and manages coroutine scopes over a context: creating them with a job, cancelling through
 * that job, checking activity and combining contexts. runScoped runs a block in a scope tied to
 * the caller's continuation.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * A context without a CompletableBase gets a new job, so cancel and isActive on the result find
 * one.
 */
public fun CoroutineScopeOwner(context: CoroutineContext): CoroutineScopeOwner =
    ContextScope(if (context[CompletableBase] != null) context else context + Jobs.newJob())

public fun CoroutineScopeOwner(): CoroutineScopeOwner = ContextScope(ScopeFactory.createJob() + getDefaultProvider())

public fun CoroutineScopeOwner.cancel(cause: CancellationException? = null) {
    // A scope with no job throws IllegalStateException here instead of cancelling.
    val job = coroutineContext[CompletableBase] ?: error("Scope cannot be cancelled because it does not have a job: $this")
    job.cancel(cause)
}

public suspend fun <R> runScoped(
    block: suspend CoroutineScopeOwner.() -> R
): R =
    suspendCoroutineUninterceptedOrReturn { uCont ->
        ResumableContinuation<R>(uCont.context, uCont).run {
            CoroutineHelpersKt.startOrReturn(this, this, block)
        }
    }

public fun CoroutineScopeOwner.ensureActive() {
    Jobs.ensureActive(coroutineContext)
}

public val CoroutineScopeOwner.isActive: Boolean
    get() = coroutineContext[CompletableBase]?.isActive ?: true

public operator fun CoroutineScopeOwner.plus(context: CoroutineContext): CoroutineScopeOwner =
    ContextScope(coroutineContext + context)
