/*
 * Gives readable names to short-named helper methods. Each function is a one-line forward that
 * passes its receiver first, then the remaining arguments in order, and returns the helper's
 * result unchanged. Operators with related roles share a holder: ej0 builds flows, gj0 collects,
 * mj0 limits, oj0 takes single elements and pj0 handles the shared and state variants.
 */
package unnamed

/**
 * These three differ only in which ej0 method they call (a, b or c); channelFlow's block has a Zi0
 * receiver where the other two have bg1.
 */
fun <T> producerFlow(block: bg1<in T>.(TF<in Unit>) -> Any?): Yi0<T> = ej0.a(block)
fun <T> callbackFlow(block: bg1<in T>.(TF<in Unit>) -> Any?): Yi0<T> = ej0.b(block)
fun <T> channelFlow(block: Zi0<in T>.(TF<in Unit>) -> Any?): Yi0<T> = ej0.c(block)

/**
 * f1, f2 and block reach rj0.b in that order.
 */
fun <T1, T2, R> combineFlows(f1: Yi0<out T1>, f2: Yi0<out T2>, block: ThreeArgFunction<in T1, in T2, in TF<in R>, out Any?>): Yi0<R> = rj0.b(f1, f2, block)

/**
 * conflate and buffered both forward to hj0 (c and a).
 */
fun <T> Yi0<out T>.conflate(): Yi0<T> = hj0.c(this)
fun <T> Yi0<out T>.catchErrors(block: ThreeArgFunction<in Zi0<in T>, in Throwable, in TF<in Unit>, out Any?>): Yi0<T> = lj0.a(this, block)
fun <T> Yi0<out T>.retryWhen(block: yl0<in Zi0<in T>, in Throwable, in Long, in TF<in Boolean>, out Any?>): Yi0<T> =
    lj0.e(this, block)

/**
 * The receiver Zi0 goes first and the source second; emitAllFromChannel follows the same pattern
 * through fj0.b.
 */
fun <T> Zi0<in T>.emitAll(flow: Yi0<out T>, continuation: TF<in Unit>): Any? = gj0.c(this, flow, continuation)
fun <T> Zi0<in T>.emitAllFromChannel(channel: fj2<out T>, continuation: TF<in Unit>): Any? = fj0.b(this, channel, continuation)

fun <T> Yi0<out T>.collectCatching(collector: Zi0<in T>, continuation: TF<in Throwable>): Any? = lj0.b(this, collector, continuation)

fun <T> Yi0<out T>.collectLatest(block: (T, TF<in Unit>) -> Any?, continuation: TF<in Unit>): Any? = gj0.b(this, block, continuation)
/**
 * Unlike the other collectors, this one takes a scope and no continuation, and returns KB0.
 */
fun <T> Yi0<out T>.collectIn(scope: HH): KB0 = gj0.d(this, scope)

fun <T> Yi0<out T>.onComplete(block: ThreeArgFunction<in Zi0<in T>, in Throwable, in TF<in Unit>, out Any?>): Yi0<T> = kj0.d(this, block)
fun <T> Yi0<out T>.cancellable(): Yi0<T> = qj0.a(this)

fun <T> Yi0<out T>.debounce(timeoutMillis: Long): Yi0<T> = ij0.a(this, timeoutMillis)

fun <T> Yi0<out T>.distinctUntilChanged(): Yi0<T> = jj0.a(this)
fun <T> Yi0<out T>.dropWhile(block: (T, TF<in Boolean>) -> Any?): Yi0<T> = mj0.b(this, block)

/**
 * The only function here that discards its helper's result and returns Unit.
 */
fun Zi0<*>.close() {
    kj0.b(this)
}

/*
 * Transforms
 */
fun <T, R> Yi0<out T>.map(block: (T, TF<in R>) -> Any?): Yi0<R> = nj0.a(this, block)
/**
 * map and transform both forward to nj0, as a and b.
 */
fun <T, R> Yi0<out T>.transform(block: ThreeArgFunction<in Zi0<in R>, in T, in TF<in Unit>, out Any?>): Yi0<R> = nj0.b(this, block)

/*
 * Limiting Operators
 */
fun <T> Yi0<out T>.take(count: Int): Yi0<T> = mj0.d(this, count)

/**
 * onEach and cancellable share qj0; onStart and onComplete share kj0.
 */
fun <T> Yi0<out T>.onEach(block: (T, TF<in Unit>) -> Any?): Yi0<T> = qj0.b(this, block)
fun <T> Yi0<out T>.onStart(block: Zi0<in T>.(TF<in Unit>) -> Any?): Yi0<T> = kj0.e(this, block)
fun <T> Yi0<out T>.takeWhile(block: (T, TF<in Boolean>) -> Any?): Yi0<T> = mj0.e(this, block)
fun <T, R> Yi0<out T>.transformWhile(block: ThreeArgFunction<in Zi0<in R>, in T, in TF<in Boolean>, out Any?>): Yi0<R> = mj0.f(this, block)

/**
 * All arguments are given here; bufferedWithDefaults below takes the same values plus a mask and a
 * marker.
 */
fun <T> Yi0<out T>.buffered(capacity: Int, onBufferOverflow: wq): Yi0<T> = hj0.a(this, capacity, onBufferOverflow)

// Bits in defaultsMask mark the arguments left to their defaults
fun bufferedWithDefaults(flow: Yi0<*>, capacity: Int, onBufferOverflow: wq?, defaultsMask: Int, marker: Any?): Yi0<*> =
    hj0.b(flow, capacity, onBufferOverflow, defaultsMask, marker)

/*
 * Terminal Operators
 */
fun Yi0<*>.drain(continuation: TF<in Unit>): Any? = gj0.a(this, continuation)
/**
 * fetchFirst, fetchFirstMatching and fetchLast forward to oj0.a, oj0.b and oj0.c.
 */
fun <T> Yi0<out T>.fetchFirst(continuation: TF<in T>): Any? = oj0.a(this, continuation)
fun <T> Yi0<out T>.fetchFirstMatching(predicate: (T, TF<in Boolean>) -> Any?, continuation: TF<in T>): Any? =
    oj0.b(this, predicate, continuation)
fun <T> Yi0<out T>.fetchLast(continuation: TF<in T>): Any? = oj0.c(this, continuation)
/**
 * Wraps exactly one value, through ej0.d.
 */
fun <T> flowOf(value: T): Yi0<T> = ej0.d(value)

/*
 * Shared and State Flows
 */
fun <T> Bz2<out T>.transformState(block: Zi0<in T>.(TF<in Unit>) -> Any?): Bz2<T> =
    pj0.e(this, block)

/**
 * toSharedFlow and toStateFlow differ only in receiver (u31 or v31) and result type (Bz2 or AH2).
 */
fun <T> u31<T>.toSharedFlow(): Bz2<T> = pj0.a(this)
fun <T> v31<T>.toStateFlow(): AH2<T> = pj0.b(this)
/**
 * scope, started and replay reach pj0.f in that order.
 */
fun <T> Yi0<out T>.toState(scope: HH, started: GA2, replay: Int): Bz2<T> =
    pj0.f(this, scope, started, replay)
