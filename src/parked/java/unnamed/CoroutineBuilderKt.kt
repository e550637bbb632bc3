/*
 * Defines top-level async, launch, runBlocking and withContext functions that take an explicit
 * CoroutineContext and forward every argument unchanged to CoroutineBuilders or RunBlockingKt.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

fun <T> CoroutineScopeOwner.async(context: CoroutineContext, start: StartMode = StartMode.DEFAULT, block: suspend CoroutineScopeOwner.() -> T): ValueProvider2<T> =
    CoroutineBuilders.async(this, context, start, block)

fun CoroutineScopeOwner.launch(context: CoroutineContext, start: StartMode = StartMode.DEFAULT, block: suspend CoroutineScopeOwner.() -> Unit): CompletableBase =
    CoroutineBuilders.launch(this, context, start, block)

/**
 * The annotation exposes InterruptedException as a checked exception to Java callers.
 */
@Throws(InterruptedException::class)
fun <T> runBlocking(context: CoroutineContext, block: suspend CoroutineScopeOwner.() -> T): T =
    RunBlockingKt.runBlocking(context, block)

suspend fun <T> withContext(context: CoroutineContext, block: suspend CoroutineScopeOwner.() -> T): T =
    CoroutineBuilders.withContext(context, block)
