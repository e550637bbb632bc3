/*
 * Output channel owning a coroutine scope, with asFlow giving an output channel view.
 */
package unnamed

interface ReadableFlow<E> : CoroutineScopeOwner, OutputChannel<E> {

  fun asFlow(): OutputChannel<E>
}
