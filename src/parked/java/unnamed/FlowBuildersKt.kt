package unnamed

/** Create a new [Flow3] using a producer. */
fun <T> produceFlow(block: suspend ReadableFlow<in T>.() -> Unit): Flow3<T> =
  BufferedFlow(block)

/** Create a new [Flow3] using a producer block. */
fun <T> buildFlow(block: suspend ReadableFlow<in T>.() -> Unit): Flow3<T> =
  BlockChannelFlow(block)

/** Create a new [Flow3] from a block that emits into a [ValueSink]. */
fun <T> callbackFlow(block: suspend ValueSink<in T>.() -> Unit): Flow3<T> =
  BlockFlow(block)

/** Create a new [Flow3] that emits only [value]. */
fun <T> singleValueFlow(value: T): Flow3<T> =
  object : Flow3<T> {
    // Every collect call emits value again to its collector. Nothing is cached between
    // collections.
    override suspend fun collect(collector: ValueSink<in T>) {
      collector.emit(value)
    }
  }
